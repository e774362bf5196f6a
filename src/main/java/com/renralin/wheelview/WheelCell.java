package com.renralin.wheelview;

/**
 * 对应于需要选择的UI界面的条目
 */
public class WheelCell {

	/** 编码 */
	public String id;
	/** 名称 */
	public String name;
}
