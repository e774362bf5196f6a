/*
 * Describes a table of search words through static column names and a CREATE_TABLE statement. Each
 * instance holds two of those columns, fingerprint and search_words, plus the viewType and
 * is_compare flags.
 */
package com.renralin.model;

public class FoodSearch {
	public static String TABLE_NAME="t_search_words";
	public static String ID="id";
	public static String USER_ID="user_id";
	public static String SEARCH_SOURCE="search_source";
	public static String SEARCH_WORDS="search_words";
	public static String SEARCH_DAY="search_day";
	public static String SEARCH_NUM="search_num";
	public static String CREATE_TS="create_ts";
	public static String FINGERPRINT="fingerprint";
	
	/**
	 * Reads fingerprint, which is declared further down; Java allows a method to use a field
	 * declared after it.
	 */
	public String getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	/**
	 * viewType is set to 0 explicitly; is_compare below gets 0 only from the Java default.
	 */
	public int viewType=0;

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public int is_compare;

	public int getIs_compare() {
		return is_compare;
	}

	public void setIs_compare(int is_compare) {
		this.is_compare = is_compare;
	}

	public String fingerprint; 
	public String search_words;
	
	/**
	 * Built once at class initialization, giving "Create table t_search_words (id integer primary
	 * key autoincrement,user_id text,...,fingerprint text )". It uses only the statics declared
	 * above it, so each one is already set.
	 */
	public static String CREATE_TABLE=new StringBuffer().
	append("Create table ").
	append(TABLE_NAME). 
	append(" (").
	append(ID).  
	append(" integer primary key autoincrement,").
	append(USER_ID).
	append(" text,").
	append(SEARCH_SOURCE).
	append(" integer,").
	append(SEARCH_WORDS).
	append(" text,").
	append(SEARCH_DAY).
	append(" text,").
	append(SEARCH_NUM).
	append(" integer,").
	append(CREATE_TS).
	append(" text,").
	append(FINGERPRINT).
	append(" text )").toString(); 
	
	public String getSearch_words() {
		return search_words;
	}

	public void setSearch_words(String search_words) {
		this.search_words = search_words;
	}
}
