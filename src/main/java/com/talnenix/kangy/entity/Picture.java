/*
 * Holds only the URL of an uploaded picture.
 */
package com.talnenix.kangy.entity;

/**
 * The address of an uploaded picture.
 */
public class Picture {

	private String picture_url;

	public String getPicture_url() {
		return picture_url;
	}

}
