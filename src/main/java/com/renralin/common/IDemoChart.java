/*
 * Contract for entries that supply a display name, a description and an Intent that opens them;
 * NAME and DESC are shared key constants.
 */
package com.renralin.common;

import android.content.Context;
import android.content.Intent;

/**
 * 对后续的实例都要实现该接口
 * */
public interface IDemoChart {
	public static final String NAME="name";
	public static final String DESC="desc";
	//获取某个实例的名称
	public String getName();
	//获取某个实例的描述信息
	public String getDesc();
	//获取某实例的跳转通道
	public Intent execute(Context context);
}
