package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.Shop;

import java.util.List;

/**
 * The _data field carries the list that ShopAdapter can display.
 */
public class ShopResponse extends Response {

	private List<Shop> _data;

	public List<Shop> get_data() {
		return _data;
	}

	public void set_data(List<Shop> _data) {
		this._data = _data;
	}

	
}
