/*
 * Formats the current time as strings in a few fixed patterns, using the device's default time
 * zone and locale.
 */
package com.renralin.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static String getStringFromDate(Date date, String format) {
		// A new SimpleDateFormat on each call, because instances of that class must not be shared
		// across threads.
		return new SimpleDateFormat(format).format(date);
	}

	// 搜索记录的日期
	public static String getYearMonthDay() {
		return getStringFromDate(new Date(), "yyyyMMdd");
	}

	// 当前时间的毫秒数，与文章的publish_ts同一格式
	public static String getFulltime() {
		return String.valueOf(System.currentTimeMillis());
	}

	// 刷新时间
	public static String getDatetime() {
		return getStringFromDate(new Date(), "yyyy-MM-dd HH:mm");
	}
}
