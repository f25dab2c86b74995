/*
 * Read-only id, type, image and creation time of one post; it is Serializable, so it can travel in
 * a Bundle along with Mypage.
 */
package com.talnenix.kangy.entity;

import java.io.Serializable;

/**
 * One post of a user's page, grouped into FeedList by day.
 */
public class Feed2 implements Serializable {

	private String feed_id;
	private String type;
	private String image;
	private String created_time;

	public String getFeed_id() {
		return feed_id;
	}

	public String getType() {
		return type;
	}

	public String getImage() {
		return image;
	}

	public String getCreated_time() {
		return created_time;
	}

}
