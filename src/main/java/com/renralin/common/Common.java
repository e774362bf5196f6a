/*
 * Holds shared string constants naming a location action and its extra key.
 */
package com.renralin.common;

public class Common {

	/****定位的Action的名称和附加信息******/
	public static final String LOCATION_ACTION="locationAction";
	public static final String LOCATION="location";

}
