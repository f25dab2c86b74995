/*
 * Read-only exchange record; ExchangeGoldAdapter joins cellphone and gold into a sentence and
 * shows created_time unchanged.
 */
package com.talnenix.kangy.entity;

/**
 * One gold exchange record: the phone it was made for, the gold spent and when.
 */
public class GoldExchange {

	private String id;
	private String cellphone;
	private String gold;
	private String created_time;

	public String getId() {
		return id;
	}

	public String getCellphone() {
		return cellphone;
	}

	public String getGold() {
		return gold;
	}

	public String getCreated_time() {
		return created_time;
	}

}
