/*
 * Groups the home page data; feed and place share the Feed type, and every field lacks an
 * initializer, so a missing list is null, not empty.
 */
package com.talnenix.kangy.entity;

import java.util.List;

/**
 * The home page: banner, news, feeds and places.
 */
public class HomePage {

	private String banner_url;
	private List<News> news;
	private List<Feed> feed;
	private List<Feed> place;

	public String getBanner_url() {
		return banner_url;
	}

	public List<News> getNews() {
		return news;
	}

	public List<Feed> getFeed() {
		return feed;
	}

	public List<Feed> getPlace() {
		return place;
	}

}
