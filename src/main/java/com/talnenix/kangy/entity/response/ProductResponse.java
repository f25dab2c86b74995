package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.Product;

import java.util.List;

/**
 * The _data field carries the list that ProductAdapter can display.
 */
public class ProductResponse extends Response {

	private List<Product> _data;

	public List<Product> get_data() {
		return _data;
	}

	public void set_data(List<Product> _data) {
		this._data = _data;
	}

	
}
