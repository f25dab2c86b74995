/*
 * Read-only type, category, text and attachment strings of the post a repost forwards; unlike Post
 * it has no id or author fields.
 */
package com.talnenix.kangy.entity;

import java.util.List;

/**
 * The original post that a repost forwards.
 */
public class PostOriginal {

	private String type;
	private String cate;
	private String content;
	private List<String> attach_list;

	public String getType() {
		return type;
	}

	public String getCate() {
		return cate;
	}

	public String getContent() {
		return content;
	}

	public List<String> getAttach_list() {
		return attach_list;
	}

}
