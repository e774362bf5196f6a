/*
 * Holds one body-measurement record: ids, day and timestamps, and readings such as bmi, water,
 * fat, muscle and weight. It also has a title and two int fields. Every reading is a String, so
 * figures must be parsed before any arithmetic, and unset ones are null. The public fields and
 * their getters and setters read and write the same values, so either path may be used.
 */
package com.renralin.model;

public class WeightModel {
	/**
	 * id and user_id are Strings, so comparing them needs equals rather than ==.
	 */
	public String id;
	public String user_id;
	public String pic_path;
	public String weight_day;
	public String record_ts;
	public String last_update_ts;
	/**
	 * A String like the other readings, so it is only ever stored as given and never computed from
	 * weight here.
	 */
	public String bmi;
	public String water_num;
	public String physical_age;
	public String total_fat_num; // 体脂
	/**
	 * Declared among the body readings but, like them, kept as text with no unit attached.
	 */
	public String weight_num;
	public String muscle_num;
	public String inner_fat_num; // 内脂
	// 体围
	public String title;
	/**
	 * img_icon and img_bg are ints, unlike every other field here, and read 0 until set.
	 */
	public int img_icon;
	public int img_bg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getPic_path() {
		return pic_path;
	}

	public void setPic_path(String pic_path) {
		this.pic_path = pic_path;
	}

	public String getWeight_day() {
		return weight_day;
	}

	public void setWeight_day(String weight_day) {
		this.weight_day = weight_day;
	}

	public String getRecord_ts() {
		return record_ts;
	}

	public void setRecord_ts(String record_ts) {
		this.record_ts = record_ts;
	}

	public String getLast_update_ts() {
		return last_update_ts;
	}

	public void setLast_update_ts(String last_update_ts) {
		this.last_update_ts = last_update_ts;
	}

	public String getBmi() {
		return bmi;
	}

	public void setBmi(String bmi) {
		this.bmi = bmi;
	}

	public String getWater_num() {
		return water_num;
	}

	public void setWater_num(String water_num) {
		this.water_num = water_num;
	}

	public String getPhysical_age() {
		return physical_age;
	}

	public void setPhysical_age(String physical_age) {
		this.physical_age = physical_age;
	}

	public String getTotal_fat_num() {
		return total_fat_num;
	}

	public void setTotal_fat_num(String total_fat_num) {
		this.total_fat_num = total_fat_num;
	}

	public String getWeight_num() {
		return weight_num;
	}

	public void setWeight_num(String weight_num) {
		this.weight_num = weight_num;
	}

	public String getMuscle_num() {
		return muscle_num;
	}

	public void setMuscle_num(String muscle_num) {
		this.muscle_num = muscle_num;
	}

	public String getInner_fat_num() {
		return inner_fat_num;
	}

	public void setInner_fat_num(String inner_fat_num) {
		this.inner_fat_num = inner_fat_num;
	}

	/**
	 * Returns the title field that follows the circumference note above it.
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getImg_icon() {
		return img_icon;
	}

	public void setImg_icon(int img_icon) {
		this.img_icon = img_icon;
	}

	public int getImg_bg() {
		return img_bg;
	}

	public void setImg_bg(int img_bg) {
		this.img_bg = img_bg;
	}

}
