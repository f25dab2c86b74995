/*
 * Holds only a list of Comment; the field has no initializer, so it stays null unless filled.
 */
package com.talnenix.kangy.entity;

import java.util.List;

/**
 * The post's comments after one was added.
 */
public class Comments {

	private List<Comment> commentList;

	public List<Comment> getCommentList() {
		return commentList;
	}

}
