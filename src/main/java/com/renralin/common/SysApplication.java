/*
 * getInstance creates the single instance on its first call; synchronized keeps two threads from
 * each creating one.
 */
package com.renralin.common;

import android.app.Activity;

/**
 * 登记打开的Activity；没有哪里读这份登记，所以不保存。
 */
public class SysApplication {
	private static SysApplication instance;

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
	}
}
