/*
 * A Post extended with its commentList, the list type that CommentAdapter renders.
 */
package com.talnenix.kangy.entity;

import java.util.List;

/**
 * One post with its comments.
 */
public class PostDetail extends Post {

	private List<Comment> commentList;

	public List<Comment> getCommentList() {
		return commentList;
	}

}
