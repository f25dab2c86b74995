package com.talnenix.kangy.entity;

/**
 * Holds only the head image address as a string.
 */
public class Avatar {

	private String head_image_url;

	public String getHead_image_url() {
		return head_image_url;
	}

	public void setHead_image_url(String head_image_url) {
		this.head_image_url = head_image_url;
	}

}
