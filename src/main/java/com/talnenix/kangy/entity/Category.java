/*
 * Read-only id, name and cover of a category; nothing in the class assigns the fields, so they are
 * filled from outside.
 */
package com.talnenix.kangy.entity;

/**
 * A feed category with its cover image.
 */
public class Category {

	private String id;
	private String name;
	private String cover;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCover() {
		return cover;
	}

}
