package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.Comments;

/**
 * The _data field carries the single Comments object returned.
 */
public class AddCommentResponse extends Response {

	private Comments _data;

	public Comments get_data() {
		return _data;
	}

	public void set_data(Comments _data) {
		this._data = _data;
	}

}
