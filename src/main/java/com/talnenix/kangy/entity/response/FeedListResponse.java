package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.Post;

import java.util.List;

/**
 * The _data field carries a list of Post items, possibly null.
 */
public class FeedListResponse extends Response {
	private List<Post> _data;

	public List<Post> get_data() {
		return _data;
	}

	public void set_data(List<Post> _data) {
		this._data = _data;
	}

}
