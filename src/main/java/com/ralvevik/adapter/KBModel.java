/*
 * Holds one row of knowledge-base data for the list adapters in this package. A row can be an
 * article, a search header, a category strip or a food entry, and kb_viewtype tells the adapters
 * which. Every field is public and also has a plain getter and setter with no checks, so callers
 * may set values either way. Nearly all values are kept as strings, including counts, flags and
 * timestamps. The adapters parse kb_isread as an int and kb_time as a long while drawing a row, so
 * those two must hold digits for any row that reaches those branches.
 */
package com.ralvevik.adapter;

import java.util.ArrayList;
import java.util.List;

public class KBModel {

	/**
	 * When 1, the search adapter's food rows show unit_coin with the coin unit instead of
	 * unit_calory with kilocalories. Any other value, including the default 0, keeps calories.
	 */
	public int coloryType;

	/**
	 * Compared with exactly "g" in the food rows: "g" gives a per-100-gram label and anything else
	 * a per-100-millilitre label. It must not be null for those rows, since equals is called on
	 * it.
	 */
	public String unit_type;

	public String unit_coin;

	/**
	 * Relative image path for food rows. The search adapter prepends its image host, and an empty
	 * string shows the placeholder image instead.
	 */
	public String pic_path;

	public String food_name;

	public String unit_calory;

	public String fingerprint;

	public String has_more;

	public String kb_isfav;

	public String kb_isup;

	/**
	 * Read flag kept as a string. The adapters run Integer.valueOf on it, so "1" dims the title,
	 * any other number keeps it black, and a non-numeric value or null throws.
	 */
	public String kb_isread;

	public String article_item_name;

	public String article_item_id;

	/**
	 * Starts as an empty list, so it is non-null until setKbtypelist replaces it.
	 */
	public List<KBTypeModel> kbtypelist = new ArrayList<KBTypeModel>();

	/**
	 * HTML body for article rows in search results, rendered through Html.fromHtml.
	 */
	public String kb_raw_content;

	public String kb_source;

	public String username;

	/**
	 * Picks the row layout: the more-list adapter draws codes 1 and 2, and the search adapter
	 * draws codes 1 through 11.
	 */
	public int kb_viewtype;

	public String source;

	public String hot_name;

	public String days;

	public String editor;

	public String author;

	public String kb_id;

	/**
	 * Holds plain text in the more list and HTML in search article rows. In search row type 1 it
	 * is a comma-separated list of labels, and each piece becomes a button.
	 */
	public String kb_title;

	public String kb_content;

	/**
	 * Comma-separated image URLs. Only entries containing "http" are downloaded, and the more
	 * list's type 2 row reads the first three entries, so those items need at least three.
	 */
	public String kb_pic;

	/**
	 * Milliseconds since the epoch as a decimal string, parsed with Long.parseLong and formatted
	 * by the adapters.
	 */
	public String kb_time;

	public String kb_upnum;

	public String kb_sharenum;

	/**
	 * Shown as-is inside the more list's read-count label, e.g. "12" becomes 阅读(12).
	 */
	public String kb_read_num;

	public String kb_commentnum;

	public String kb_favnum;

	public String kb_comment_content;

	public String kb_comment_time;

	public String kb_comment_relpy_nickname;

	public String kb_comment_user_id;

	public String kb_comment_reply_user_id;

	public String kb_comment_id;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getEditor() {
		return editor;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	public String getHot_name() {
		return hot_name;
	}

	public void setHot_name(String hot_name) {
		this.hot_name = hot_name;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getKb_comment_user_id() {
		return kb_comment_user_id;
	}

	public void setKb_comment_user_id(String kb_comment_user_id) {
		this.kb_comment_user_id = kb_comment_user_id;
	}

	public String getKb_comment_id() {
		return kb_comment_id;
	}

	public void setKb_comment_id(String kb_comment_id) {
		this.kb_comment_id = kb_comment_id;
	}

	public String getKb_id() {
		return kb_id;
	}

	public void setKb_id(String kb_id) {
		this.kb_id = kb_id;
	}

	public String getKb_title() {
		return kb_title;
	}

	public void setKb_title(String kb_title) {
		this.kb_title = kb_title;
	}

	public String getKb_content() {
		return kb_content;
	}

	public void setKb_content(String kb_content) {
		this.kb_content = kb_content;
	}

	public String getKb_pic() {
		return kb_pic;
	}

	public void setKb_pic(String kb_pic) {
		this.kb_pic = kb_pic;
	}

	public String getKb_time() {
		return kb_time;
	}

	public void setKb_time(String kb_time) {
		this.kb_time = kb_time;
	}

	public String getKb_upnum() {
		return kb_upnum;
	}

	public void setKb_upnum(String kb_upnum) {
		this.kb_upnum = kb_upnum;
	}

	public String getKb_sharenum() {
		return kb_sharenum;
	}

	public void setKb_sharenum(String kb_sharenum) {
		this.kb_sharenum = kb_sharenum;
	}

	public int getKb_viewtype() {
		return kb_viewtype;
	}

	public void setKb_viewtype(int kb_viewtype) {
		this.kb_viewtype = kb_viewtype;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getKb_comment_content() {
		return kb_comment_content;
	}

	public void setKb_comment_content(String kb_comment_content) {
		this.kb_comment_content = kb_comment_content;
	}

	public String getKb_comment_time() {
		return kb_comment_time;
	}

	public void setKb_comment_time(String kb_comment_time) {
		this.kb_comment_time = kb_comment_time;
	}

	public String getKb_comment_relpy_nickname() {
		return kb_comment_relpy_nickname;
	}

	public void setKb_comment_relpy_nickname(String kb_comment_relpy_nickname) {
		this.kb_comment_relpy_nickname = kb_comment_relpy_nickname;
	}

	public String getKb_comment_reply_user_id() {
		return kb_comment_reply_user_id;
	}

	public void setKb_comment_reply_user_id(String kb_comment_reply_user_id) {
		this.kb_comment_reply_user_id = kb_comment_reply_user_id;
	}

	public String getKb_favnum() {
		return kb_favnum;
	}

	public void setKb_favnum(String kb_favnum) {
		this.kb_favnum = kb_favnum;
	}

	public String getKb_commentnum() {
		return kb_commentnum;
	}

	public void setKb_commentnum(String kb_commentnum) {
		this.kb_commentnum = kb_commentnum;
	}

	public String getKb_source() {
		return kb_source;
	}

	public void setKb_source(String kb_source) {
		this.kb_source = kb_source;
	}

	public String getKb_raw_content() {
		return kb_raw_content;
	}

	public void setKb_raw_content(String kb_raw_content) {
		this.kb_raw_content = kb_raw_content;
	}

	public String getKb_read_num() {
		return kb_read_num;
	}

	public void setKb_read_num(String kb_read_num) {
		this.kb_read_num = kb_read_num;
	}

	public List<KBTypeModel> getKbtypelist() {
		return kbtypelist;
	}

	/**
	 * Keeps the caller's list object, not a copy, so later edits to it show here. Passing null
	 * discards the empty default.
	 */
	public void setKbtypelist(List<KBTypeModel> kbtypelist) {
		this.kbtypelist = kbtypelist;
	}

	public String getKb_isfav() {
		return kb_isfav;
	}

	public void setKb_isfav(String kb_isfav) {
		this.kb_isfav = kb_isfav;
	}

	public String getKb_isup() {
		return kb_isup;
	}

	public void setKb_isup(String kb_isup) {
		this.kb_isup = kb_isup;
	}

	public String getKb_isread() {
		return kb_isread;
	}

	public void setKb_isread(String kb_isread) {
		this.kb_isread = kb_isread;
	}

	public String getArticle_item_id() {
		return article_item_id;
	}

	public void setArticle_item_id(String article_item_id) {
		this.article_item_id = article_item_id;
	}

	public String getArticle_item_name() {
		return article_item_name;
	}

	public void setArticle_item_name(String article_item_name) {
		this.article_item_name = article_item_name;
	}

	public String getHas_more() {
		return has_more;
	}

	public void setHas_more(String has_more) {
		this.has_more = has_more;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	public String getUnit_calory() {
		return unit_calory;
	}

	public void setUnit_calory(String unit_calory) {
		this.unit_calory = unit_calory;
	}

	public String getFood_name() {
		return food_name;
	}

	public void setFood_name(String food_name) {
		this.food_name = food_name;
	}

	public String getPic_path() {
		return pic_path;
	}

	public void setPic_path(String pic_path) {
		this.pic_path = pic_path;
	}

	public String getUnit_coin() {
		return unit_coin;
	}

	public void setUnit_coin(String unit_coin) {
		this.unit_coin = unit_coin;
	}

	public String getUnit_type() {
		return unit_type;
	}

	public void setUnit_type(String unit_type) {
		this.unit_type = unit_type;
	}

	public int getColoryType() {
		return coloryType;
	}

	public void setColoryType(int coloryType) {
		this.coloryType = coloryType;
	}

}
