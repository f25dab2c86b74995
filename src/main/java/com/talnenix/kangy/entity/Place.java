/*
 * Read-only place data; GYSJByCateAdapter shows image, name, description and address, and does not
 * use id.
 */
package com.talnenix.kangy.entity;

/**
 * A place in a category.
 */
public class Place {

	private String id;
	private String name;
	private String image;
	private String description;
	private String address;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getDescription() {
		return description;
	}

	public String getAddress() {
		return address;
	}

}
