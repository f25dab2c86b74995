/*
 * Read-only name, video_image and video_url of one entry in PlaceDetail's video list.
 */
package com.talnenix.kangy.entity;

/**
 * One video of a place.
 */
public class PlaceVideo {

	private String name;
	private String video_image;
	private String video_url;

	public String getName() {
		return name;
	}

	public String getVideo_image() {
		return video_image;
	}

	public String getVideo_url() {
		return video_url;
	}

}
