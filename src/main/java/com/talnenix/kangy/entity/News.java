/*
 * Read-only title and link URL of one news item listed by HomePage.
 */
package com.talnenix.kangy.entity;

/**
 * A news title with the page it links to.
 */
public class News {

	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

}
