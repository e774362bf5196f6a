/*
 * Plain data holder for one comment, built from setter calls and read through getters. It has no
 * logic; every field is a String and stays null until set.
 */
package com.renralin.model;

/**
 * 班级动态中的一条评论。
 */
public class CommentModel {
	private String user_id;
	private String comment_id;
	private String content;
	private String reply_user_id;
	/**
	 * Kept as text exactly as set; nothing here parses it into a date or time.
	 */
	private String create_ts;
	private String realname;
	/**
	 * Set and read independently of reply_user_id; nothing here keeps the two in step.
	 */
	private String reply_realname;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setReply_user_id(String reply_user_id) {
		this.reply_user_id = reply_user_id;
	}

	public String getCreate_ts() {
		return create_ts;
	}

	public void setCreate_ts(String create_ts) {
		this.create_ts = create_ts;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getReply_realname() {
		return reply_realname;
	}

	public void setReply_realname(String reply_realname) {
		this.reply_realname = reply_realname;
	}
}
