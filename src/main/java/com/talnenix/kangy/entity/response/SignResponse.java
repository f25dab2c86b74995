package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.Sign;

/**
 * The _data field carries one Sign result, null until set.
 */
public class SignResponse extends Response {

	private Sign _data;

	public Sign get_data() {
		return _data;
	}

	public void set_data(Sign _data) {
		this._data = _data;
	}

}
