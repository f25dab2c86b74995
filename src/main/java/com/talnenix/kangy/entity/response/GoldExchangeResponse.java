package com.talnenix.kangy.entity.response;

import com.talnenix.kangy.entity.GoldExchange;

import java.util.List;

/**
 * The _data field carries a list of GoldExchange items, possibly null.
 */
public class GoldExchangeResponse extends Response {

	private List<GoldExchange> _data;

	public List<GoldExchange> get_data() {
		return _data;
	}

	public void set_data(List<GoldExchange> _data) {
		this._data = _data;
	}

}
