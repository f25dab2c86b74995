/*
 * Post data that is read-only except digg_count and is_digg, which have setters so a like can be
 * shown by changing both together. A repost carries the forwarded post in original, with its type,
 * cate, content and attachment strings; original has no initializer, so it is null when absent.
 */
package com.talnenix.kangy.entity;

import java.util.List;

/**
 * A post of the feed; counts are strings, is_digg an int.
 */
public class Post {

	private String id;
	private String user_id;
	private String nickname;
	private String head_image_url;
	private String type;
	private String cate;
	private String content;
	private List<String> attach_list;
	private String created_time;
	private String digg_count;
	private String comment_count;
	private int is_digg;
	private PostOriginal original;

	public String getId() {
		return id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public String getType() {
		return type;
	}

	public String getCate() {
		return cate;
	}

	public String getContent() {
		return content;
	}

	public List<String> getAttach_list() {
		return attach_list;
	}

	public String getCreated_time() {
		return created_time;
	}

	public String getDigg_count() {
		return digg_count;
	}

	/**
	 * digg_count is a String, so a like update must format the new number itself, for example "12"
	 * to "13".
	 */
	public void setDigg_count(String digg_count) {
		this.digg_count = digg_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public int getIs_digg() {
		return is_digg;
	}

	public void setIs_digg(int is_digg) {
		this.is_digg = is_digg;
	}

	public PostOriginal getOriginal() {
		return original;
	}

}
