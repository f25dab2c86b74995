/*
 * Read-only id, name, address, description and banner URL of a shop; it is Serializable, so it and
 * its subclass ShopDetail can be passed in a Bundle.
 */
package com.talnenix.kangy.entity;

import java.io.Serializable;

/**
 * A shop of the shop list.
 */
public class Shop implements Serializable {

	private String id;
	private String name;
	private String address;
	private String description;
	private String banner_url;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public String getBanner_url() {
		return banner_url;
	}

}
