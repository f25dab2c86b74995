package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.ShopDetail;

/**
 * The _data field carries one ShopDetail, null until set.
 */
public class ShopDetailResponse extends Response {

	private ShopDetail _data;

	public ShopDetail get_data() {
		return _data;
	}

	public void set_data(ShopDetail _data) {
		this._data = _data;
	}

	
}
