package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.Category;

import java.util.List;

/**
 * The _data field carries a list of Category items, possibly null.
 */
public class CategoryResponse extends Response {

	private List<Category> _data;

	public List<Category> get_data() {
		return _data;
	}

	public void set_data(List<Category> _data) {
		this._data = _data;
	}

}
