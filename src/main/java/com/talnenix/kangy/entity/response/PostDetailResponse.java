package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.PostDetail;

/**
 * The _data field carries one PostDetail, null until set.
 */
public class PostDetailResponse extends Response {
	private PostDetail _data;

	public PostDetail get_data() {
		return _data;
	}

	public void set_data(PostDetail _data) {
		this._data = _data;
	}

}
