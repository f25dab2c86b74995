package com.talnenix.kangy.entity;

/**
 * One good of a shop.
 */
public class Good {

	private String id;
	private String name;
	private String image;
	private String description;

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

}
