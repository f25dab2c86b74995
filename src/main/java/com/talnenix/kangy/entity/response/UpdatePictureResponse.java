package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.Picture;

/**
 * The _data field carries one Picture, null until set.
 */
public class UpdatePictureResponse extends Response {

	private Picture _data;

	public Picture get_data() {
		return _data;
	}

	public void set_data(Picture _data) {
		this._data = _data;
	}

}
