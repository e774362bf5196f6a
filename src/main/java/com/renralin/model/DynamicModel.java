/*
 * Holds one posted entry: its author, ids, times, counters, text and a list of CommentModel items.
 * Every scalar field is a String, including counts such as ups and msg_count, so numeric use
 * requires parsing. Each getter and setter only reads or writes its private field.
 */
package com.renralin.model;

import java.util.ArrayList;
import java.util.List;

public class DynamicModel {
	private String user_name;
	private String share_id;
	private String share_time;
	private String user_id;
	private String coin_info;
	private String calory_info;
	/**
	 * Starts as an empty list, so getComments returns a non-null list unless setComments was given
	 * null.
	 */
	private List<CommentModel> comments=new ArrayList<CommentModel>();
	private String is_up;
	private String ups;
	private String reply_content;
	private String is_type;
	private String content;
	private String create_ts;
	private String msg_count;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShare_id() {
		return share_id;
	}

	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}

	public String getShare_time() {
		return share_time;
	}

	public void setShare_time(String share_time) {
		this.share_time = share_time;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCoin_info() {
		return coin_info;
	}

	public void setCoin_info(String coin_info) {
		this.coin_info = coin_info;
	}

	public String getCalory_info() {
		return calory_info;
	}

	public void setCalory_info(String calory_info) {
		this.calory_info = calory_info;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this model directly.
	 */
	public List<CommentModel> getComments() {
		return comments;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so the caller's later edits show up
	 * here.
	 */
	public void setComments(List<CommentModel> comments) {
		this.comments = comments;
	}

	/**
	 * A String flag that starts as null, not as a default value, until it is set.
	 */
	public String getIs_up() {
		return is_up;
	}

	public void setIs_up(String is_up) {
		this.is_up = is_up;
	}

	/**
	 * A count stored as text; null until set, so a caller adding to it must parse and null-check
	 * first.
	 */
	public String getUps() {
		return ups;
	}

	public void setUps(String ups) {
		this.ups = ups;
	}

	public String getReply_content() {
		return reply_content;
	}

	public void setReply_content(String reply_content) {
		this.reply_content = reply_content;
	}

	public String getCreate_ts() {
		return create_ts;
	}

	public void setCreate_ts(String create_ts) {
		this.create_ts = create_ts;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getIs_type() {
		return is_type;
	}

	public void setIs_type(String is_type) {
		this.is_type = is_type;
	}

	public String getMsg_count() {
		return msg_count;
	}

	public void setMsg_count(String msg_count) {
		this.msg_count = msg_count;
	}

}
