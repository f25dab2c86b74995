package com.talnenix.kangy.entity.response;

/**
 * The reply's error_code (0 is success) and error_msg.
 */
public class Response {

	private int error_code;
	private String error_msg;

	public int getError_code() {
		return error_code;
	}

	public String getError_msg() {
		return error_msg;
	}

}
