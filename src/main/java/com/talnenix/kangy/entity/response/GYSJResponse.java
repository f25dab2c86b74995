package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.PlaceCate;

import java.util.List;

/**
 * The _data field carries a list of PlaceCate items, possibly null.
 */
public class GYSJResponse extends Response {

	private List<PlaceCate> _data;

	public List<PlaceCate> get_data() {
		return _data;
	}

	public void set_data(List<PlaceCate> _data) {
		this._data = _data;
	}
}
