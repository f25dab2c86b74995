/*
 * Read-only product data; price and cash_rebate are Strings, so any arithmetic needs parsing
 * first, and purchase_url holds the buying address.
 */
package com.talnenix.kangy.entity;

/**
 * A local product with its price and cash rebate.
 */
public class Product {

	private String name;
	private String image;
	private String price;
	private String cash_rebate;
	private String purchase_url;

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getPrice() {
		return price;
	}

	public String getCash_rebate() {
		return cash_rebate;
	}

	public String getPurchase_url() {
		return purchase_url;
	}

}
