package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.PlaceDetail;

/**
 * The _data field carries one PlaceDetail, null until set.
 */
public class PlaceDetailResponse extends Response {

	private PlaceDetail _data;

	public PlaceDetail get_data() {
		return _data;
	}

	public void set_data(PlaceDetail _data) {
		this._data = _data;
	}

}
