package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.User;

/**
 * The _data field carries the User object, null until set.
 */
public class LoginResponse extends Response {

	private User _data;

	public User get_data() {
		return _data;
	}

	public void set_data(User _data) {
		this._data = _data;
	}

}
