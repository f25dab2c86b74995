/*
 * Read-only id, title and image of one home page entry; HomePage uses this type for both its feed
 * and place lists.
 */
package com.talnenix.kangy.entity;

/**
 * A home page item: a post or a place, with its image.
 */
public class Feed {

	private String id;
	private String title;
	private String image;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

}
