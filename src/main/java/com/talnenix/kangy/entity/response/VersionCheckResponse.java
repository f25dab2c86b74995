package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.Version;

/**
 * Carries a Version in _data plus the server time.
 */
public class VersionCheckResponse extends Response {

	private Version _data;
	/**
	 * Kept as an unparsed string.
	 */
	private String server_time;

	public Version get_data() {
		return _data;
	}

	public void set_data(Version _data) {
		this._data = _data;
	}

	public String getServer_time() {
		return server_time;
	}

	public void setServer_time(String server_time) {
		this.server_time = server_time;
	}

}
