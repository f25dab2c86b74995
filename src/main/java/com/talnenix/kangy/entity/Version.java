package com.talnenix.kangy.entity;

/**
 * A newer app version: its download url and what is new.
 */
public class Version {

	private String url;
	private String feature;

	public String getUrl() {
		return url;
	}

	public String getFeature() {
		return feature;
	}

}
