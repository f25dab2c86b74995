package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.Avatar;

/**
 * The _data field carries one Avatar, null until set.
 */
public class AvatarResponse extends Response {

	private Avatar _data;

	public Avatar get_data() {
		return _data;
	}

	public void set_data(Avatar _data) {
		this._data = _data;
	}

}
