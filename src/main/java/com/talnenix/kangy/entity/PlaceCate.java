/*
 * Read-only category id, name and list of Place objects; placeList is null when absent.
 */
package com.talnenix.kangy.entity;

import java.util.List;

/**
 * A place category with its places.
 */
public class PlaceCate {

	private String cate_id;
	private String name;
	private List<Place> placeList;

	public String getCate_id() {
		return cate_id;
	}

	public String getName() {
		return name;
	}

	public List<Place> getPlaceList() {
		return placeList;
	}

}
