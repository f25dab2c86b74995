/*
 * Read-only gold record; every field is a String, including count and exchange_count, so callers
 * must parse them before doing arithmetic.
 */
package com.talnenix.kangy.entity;

/**
 * One gold record; type and consume are kept as strings.
 */
public class Gold {

	private String id;
	private String type;
	private String consume;
	private String count;
	private String shop_name;
	private String exchange_count;
	private String created_time;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getConsume() {
		return consume;
	}

	public String getCount() {
		return count;
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getExchange_count() {
		return exchange_count;
	}

	public String getCreated_time() {
		return created_time;
	}

}
