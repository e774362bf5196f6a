package com.renralin.common;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

/**
 * 记录打开的Activity，退出时一并关闭。
 */
public class SysApplication {
	private static SysApplication instance;
	private List<Activity> activities = new LinkedList<Activity>();

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}
}
