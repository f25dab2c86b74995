package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.Gold;

import java.util.List;

/**
 * The _data field carries a list of Gold records, possibly null.
 */
public class HistoryGoldResponse extends Response {

	private List<Gold> _data;

	public List<Gold> get_data() {
		return _data;
	}

	public void set_data(List<Gold> _data) {
		this._data = _data;
	}
}
