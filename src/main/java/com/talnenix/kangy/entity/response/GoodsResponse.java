package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.Good;

import java.util.List;

/**
 * The _data field carries a list of Good items, possibly null.
 */
public class GoodsResponse extends Response {

	private List<Good> _data;

	public List<Good> get_data() {
		return _data;
	}

	public void set_data(List<Good> _data) {
		this._data = _data;
	}

}
