/*
 * Can hold one ranked row (real name, group name, percentage, attendance, all Strings). It can
 * also act as a container of further RankModel rows and two String lists. type is an int that
 * defaults to 0 and only changes through setType.
 */
package com.renralin.model;

import java.util.ArrayList;
import java.util.List;

public class RankModel {
	private int type;
	
	private String realname;
	private String group_name;
	private String percentage;
	private String attendace;
	
	/**
	 * This list and the two below start out empty and non-null. Their setters store the given
	 * reference, so passing null makes the getter return null.
	 */
	private List<RankModel> rankDataList = new ArrayList<RankModel>();
	private List<String> listkt = new ArrayList<String>();

	private List<String> groupnameList = new ArrayList<String>();

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getAttendace() {
		return attendace;
	}

	public void setAttendace(String attendace) {
		this.attendace = attendace;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public List<RankModel> getRankDataList() {
		return rankDataList;
	}
	public void setRankDataList(List<RankModel> rankDataList) {
		this.rankDataList = rankDataList;
	}
	
	/**
	 * Returns the live list, so adding to it changes this model without a setter call.
	 */
	public List<String> getListkt() {
		return listkt;
	}
	public void setListkt(List<String> listkt) {
		this.listkt = listkt;
	}
	

	public List<String> getGroupnameList() {
		return groupnameList;
	}
	public void setGroupnameList(List<String> groupnameList) {
		this.groupnameList = groupnameList;
	}
}
