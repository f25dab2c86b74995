/*
 * Mutable group of Feed2 items under one time label; feeds starts empty, and getFeeds returns the
 * live list, so callers add to it directly.
 */
package com.talnenix.kangy.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to three Feed2 items of one day; built on the client, not by Gson.
 */
public class FeedList {

	private String time;
	private List<Feed2> feeds = new ArrayList<Feed2>();

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<Feed2> getFeeds() {
		return feeds;
	}

}
