/*
 * Holds a tag's id and name as strings set through the setters; both start null until set.
 */
package com.ralvevik.adapter;

/**
 * 文章标签：标签id与名称。
 */
public class KBTypeModel {
	private String tag_id;
	private String tag_name;

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}
}
