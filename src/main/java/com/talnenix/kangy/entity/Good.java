/*
 * Read-only id, name, image and description of a good; it is Serializable so ShopDetail's
 * good_list can be serialized with it.
 */
package com.talnenix.kangy.entity;

import java.io.Serializable;

/**
 * One good of a shop.
 */
public class Good implements Serializable {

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
