package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.Follow;

import java.util.List;

/**
 * The _data field carries a list of Follow entries, possibly null.
 */
public class FollowResponse extends Response {

	private List<Follow> _data;

	public List<Follow> get_data() {
		return _data;
	}

	public void set_data(List<Follow> _data) {
		this._data = _data;
	}

}
