/*
 * Adds telephone, gold, check_state and good_list to Shop; check_state is a String, so its states
 * are compared as text, and good_list is null when absent.
 */
package com.talnenix.kangy.entity;

import java.util.List;

/**
 * A shop with its telephone, gold and goods; check_state "-1", "0" or passed.
 */
public class ShopDetail extends Shop {

	private String telephone;
	private String gold;
	private String check_state;
	private List<Good> good_list;

	public String getTelephone() {
		return telephone;
	}

	public String getGold() {
		return gold;
	}

	public String getCheck_state() {
		return check_state;
	}

	public List<Good> getGood_list() {
		return good_list;
	}

}
