/*
 * Thin wrapper that writes error and debug lines to android.util.Log under one fixed tag.
 */
package com.renralin.log;

public class Log {
	private final String tag;

	/**
	 * Package-private, so instances come from LogFactory.
	 */
	Log(String tag) {
		this.tag = tag;
	}

	public void error(String msg) {
		android.util.Log.e(tag, msg);
	}

	public void error(String msg, Throwable t) {
		android.util.Log.e(tag, msg, t);
	}

	public void debug(String msg) {
		android.util.Log.d(tag, msg);
	}
}
