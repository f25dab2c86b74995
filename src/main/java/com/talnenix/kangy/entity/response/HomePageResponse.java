package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.HomePage;

/**
 * The _data field carries one HomePage object, null until set.
 */
public class HomePageResponse extends Response {

	private HomePage _data;

	public HomePage get_data() {
		return _data;
	}

	public void set_data(HomePage _data) {
		this._data = _data;
	}
}
