/*
 * One user of a follow list; is_follow is the only field with a setter, so it is the only value
 * code can change after the object is filled.
 */
package com.talnenix.kangy.entity;

/**
 * One user of a follow or fans list.
 */
public class Follow {

	private String id;
	private String nickname;
	private String head_image_url;
	private String sign;
	private int is_follow;

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public String getSign() {
		return sign;
	}

	public int getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(int is_follow) {
		this.is_follow = is_follow;
	}

}
