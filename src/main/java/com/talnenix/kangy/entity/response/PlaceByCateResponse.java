package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.Place;

import java.util.List;

/**
 * The _data field carries a list of Place items, possibly null.
 */
public class PlaceByCateResponse extends Response {
	private List<Place> _data;

	public List<Place> get_data() {
		return _data;
	}

	public void set_data(List<Place> _data) {
		this._data = _data;
	}

}
