package com.talnenix.kangy.entity;

/**
 * Both values are kept as strings and must be parsed before any arithmetic.
 */
public class Sign {

	private String continuous_attendance_count;
	private String gold;

	public String getContinuous_attendance_count() {
		return continuous_attendance_count;
	}

	public void setContinuous_attendance_count(String continuous_attendance_count) {
		this.continuous_attendance_count = continuous_attendance_count;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}
}
