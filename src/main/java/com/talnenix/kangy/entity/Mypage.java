/*
 * Profile data of one user's page, Serializable so the whole page can be passed between screens.
 * Setters exist for the profile fields, gold, fans_count, is_follow and last_attendance_time, so
 * those can be changed in place. follow_count, continuous_attendance_count, invite_code and
 * feed_list have only getters.
 */
package com.talnenix.kangy.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A user's page: profile, counts and posts. Counts are strings.
 */
public class Mypage implements Serializable {

	private String nickname;
	private String head_image_url;
	private String sex;
	private String sign;
	private String type;
	private String gold;
	private String follow_count;
	private String fans_count;
	/**
	 * An int while the counts are Strings, so updating fans_count together with it needs a parse
	 * and a format, for example "12" to "13".
	 */
	private int is_follow;
	private String continuous_attendance_count;
	private String last_attendance_time;
	private String invite_code;
	/**
	 * Flat list of posts with no initializer, so it is null when absent; grouping by day happens
	 * elsewhere.
	 */
	private List<Feed2> feed_list;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public void setHead_image_url(String head_image_url) {
		this.head_image_url = head_image_url;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public String getFollow_count() {
		return follow_count;
	}

	public String getFans_count() {
		return fans_count;
	}

	public void setFans_count(String fans_count) {
		this.fans_count = fans_count;
	}

	public int getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(int is_follow) {
		this.is_follow = is_follow;
	}

	public String getContinuous_attendance_count() {
		return continuous_attendance_count;
	}

	public String getLast_attendance_time() {
		return last_attendance_time;
	}

	public void setLast_attendance_time(String last_attendance_time) {
		this.last_attendance_time = last_attendance_time;
	}

	public String getInvite_code() {
		return invite_code;
	}

	public List<Feed2> getFeed_list() {
		return feed_list;
	}

}
