/*
 * Mutable holder for one list item that mixes food fields (id, name, unit coin and calory, weight,
 * measure, picture path, flags) with exercise fields (sport id, day, steps, minutes, calories) in
 * one class. All fields are public and are also exposed through getters and setters that only read
 * or write them, so both access paths reach the same state. Int fields default to 0 and String
 * fields to null until something sets them. No method computes or checks a value; any conversion
 * between fields happens outside this class.
 */
package com.renralin.model;

public class FoodModel {

	/**
	 * Starts at 0; no code here ever changes it except setViewtype.
	 */
	public int viewtype = 0;
	public String recipe_slice;

	/**
	 * Held apart from unit_coin, with no link between them: setting one never updates the other.
	 */
	public String unit_coin_float;
	// 接口数据
	public String food_id;
	public String food_fp;
	public String unit_coin;
	public String unit_calory;
	public String pic_path;
	public String food_name;
	public String weight_num;
	public String measure_num;
	public String measure;
	public String unit_type;
	public String fat_sign;
	public String pagoda_cate_id;
	/**
	 * Unlike is_compare, this flag is a String and starts as null, so a check against "0" must
	 * also cope with an unset value.
	 */
	public String is_cooked;// 饮食 0 未入锅 1入锅
	public int is_compare = 0;// 食物 0 未增加 1增加
	public String use_num;// 材料中 表示添加的食物的个数
	/**
	 * The exercise fields are ints, so an unset one reads 0, the same as a recorded zero.
	 */
	public int sport_id;// 运动ID
	public String sport_day;// 运动日期
	public int walk_num;// 运动行走步数
	public int sport_minute_num;// 运动时间分钟数
	public int sport_calory;// 消耗多少卡路里
	public int sport_type_id;// 运动类型ID
	public int is_del = 0;// 运动是否删除 0正常 1 删除
	/**
	 * A String beside the int coloryType; neither field is derived from the other.
	 */
	public String coloryinfo;
	public String diet_slice;
	public int coloryType = 0;// 0 USER 1COACH
	public String food_date;// 添加到早晨 中午 晚上 显示的时候用到的参数

	/**
	 * Plain accessors follow; none validates, converts or copies its value.
	 */
	public String getFood_fp() {
		return food_fp;
	}

	public void setFood_fp(String food_fp) {
		this.food_fp = food_fp;
	}

	public String getFood_name() {
		return food_name;
	}

	public void setFood_name(String food_name) {
		this.food_name = food_name;
	}

	public String getUnit_coin() {
		return unit_coin;
	}

	public void setUnit_coin(String unit_coin) {
		this.unit_coin = unit_coin;
	}

	public String getUnit_calory() {
		return unit_calory;
	}

	public void setUnit_calory(String unit_calory) {
		this.unit_calory = unit_calory;
	}

	public String getWeight_num() {
		return weight_num;
	}

	public void setWeight_num(String weight_num) {
		this.weight_num = weight_num;
	}

	public String getMeasure_num() {
		return measure_num;
	}

	public void setMeasure_num(String measure_num) {
		this.measure_num = measure_num;
	}

	public String getMeasure() {
		return measure;
	}

	public void setMeasure(String measure) {
		this.measure = measure;
	}

	public String getUnit_type() {
		return unit_type;
	}

	public void setUnit_type(String unit_type) {
		this.unit_type = unit_type;
	}

	public String getFat_sign() {
		return fat_sign;
	}

	public void setFat_sign(String fat_sign) {
		this.fat_sign = fat_sign;
	}

	public String getPagoda_cate_id() {
		return pagoda_cate_id;
	}

	public void setPagoda_cate_id(String pagoda_cate_id) {
		this.pagoda_cate_id = pagoda_cate_id;
	}

	public int getViewtype() {
		return viewtype;
	}

	public void setViewtype(int viewtype) {
		this.viewtype = viewtype;
	}

	public String getPic_path() {
		return pic_path;
	}

	public void setPic_path(String pic_path) {
		this.pic_path = pic_path;
	}

	public String getIs_cooked() {
		return is_cooked;
	}

	public void setIs_cooked(String is_cooked) {
		this.is_cooked = is_cooked;
	}

	public int getIs_compare() {
		return is_compare;
	}

	public void setIs_compare(int is_compare) {
		this.is_compare = is_compare;
	}

	public String getRecipe_slice() {
		return recipe_slice;
	}

	public void setRecipe_slice(String recipe_slice) {
		this.recipe_slice = recipe_slice;
	}

	public String getUse_num() {
		return use_num;
	}

	public void setUse_num(String use_num) {
		this.use_num = use_num;
	}

	public int getSport_id() {
		return sport_id;
	}

	public void setSport_id(int sport_id) {
		this.sport_id = sport_id;
	}

	public String getSport_day() {
		return sport_day;
	}

	public void setSport_day(String sport_day) {
		this.sport_day = sport_day;
	}

	public int getWalk_num() {
		return walk_num;
	}

	public void setWalk_num(int walk_num) {
		this.walk_num = walk_num;
	}

	public int getSport_minute_num() {
		return sport_minute_num;
	}

	public void setSport_minute_num(int sport_minute_num) {
		this.sport_minute_num = sport_minute_num;
	}

	public int getSport_calory() {
		return sport_calory;
	}

	public void setSport_calory(int sport_calory) {
		this.sport_calory = sport_calory;
	}

	public int getSport_type_id() {
		return sport_type_id;
	}

	public void setSport_type_id(int sport_type_id) {
		this.sport_type_id = sport_type_id;
	}

	public int getIs_del() {
		return is_del;
	}

	public void setIs_del(int is_del) {
		this.is_del = is_del;
	}

	public String getColoryinfo() {
		return coloryinfo;
	}

	public void setColoryinfo(String coloryinfo) {
		this.coloryinfo = coloryinfo;
	}

	public String getDiet_slice() {
		return diet_slice;
	}

	public void setDiet_slice(String diet_slice) {
		this.diet_slice = diet_slice;
	}

	public int getColoryType() {
		return coloryType;
	}

	public void setColoryType(int coloryType) {
		this.coloryType = coloryType;
	}

	public String getFood_id() {
		return food_id;
	}

	public void setFood_id(String food_id) {
		this.food_id = food_id;
	}

	public String getFood_date() {
		return food_date;
	}

	public void setFood_date(String food_date) {
		this.food_date = food_date;
	}

	public String getUnit_coin_float() {
		return unit_coin_float;
	}

	public void setUnit_coin_float(String unit_coin_float) {
		this.unit_coin_float = unit_coin_float;
	}

}
