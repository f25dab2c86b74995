package com.talnenix.kangy.entity;

import java.util.List;

/**
 * A shop with its goods; check_state "-1", "0" or passed.
 */
public class ShopDetail {

	private String name;
	private String address;
	private String description;
	private String banner_url;
	private String telephone;
	private String gold;
	private String check_state;
	private List<Good> good_list;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public String getBanner_url() {
		return banner_url;
	}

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
