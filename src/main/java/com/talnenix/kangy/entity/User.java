package com.talnenix.kangy.entity;

/**
 * The logged in user's id and token.
 */
public class User {

	private String id;
	private String token;

	public String getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

}
