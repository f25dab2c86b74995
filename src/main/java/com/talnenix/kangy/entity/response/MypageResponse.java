package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.Mypage;

/**
 * The _data field carries one Mypage, plus the server time.
 */
public class MypageResponse extends Response {

	private Mypage _data;
	private String server_time;

	public Mypage get_data() {
		return _data;
	}

	public String getServer_time() {
		return server_time;
	}

}
