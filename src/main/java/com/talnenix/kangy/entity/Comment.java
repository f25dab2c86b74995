/*
 * Read-only nickname, avatar URL, text and creation time of one comment; CommentAdapter passes
 * created_time to DateUtil.getVagueTime.
 */
package com.talnenix.kangy.entity;

/**
 * One comment under a post, as the comment list shows it.
 */
public class Comment {

	private String nickname;
	private String head_image_url;
	private String content;
	private String created_time;

	public String getNickname() {
		return nickname;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public String getContent() {
		return content;
	}

	public String getCreated_time() {
		return created_time;
	}

}
