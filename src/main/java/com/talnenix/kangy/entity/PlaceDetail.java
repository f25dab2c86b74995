/*
 * Full detail of one place: the basic fields also found in Place, a panorama image and link, and a
 * list of PlaceVideo entries. Unlike Place it carries no id, and every field is read-only.
 */
package com.talnenix.kangy.entity;

import java.util.List;

/**
 * A place with its panorama and videos.
 */
public class PlaceDetail {

	private String name;
	private String image;
	private String address;
	private String description;
	private String panorama_image;
	private String panorama_url;
	private List<PlaceVideo> videoList;

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public String getPanorama_image() {
		return panorama_image;
	}

	public String getPanorama_url() {
		return panorama_url;
	}

	public List<PlaceVideo> getVideoList() {
		return videoList;
	}

}
