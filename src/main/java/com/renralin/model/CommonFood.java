/*
 * Describes one SQL table through static column-name strings, and CREATE_TABLE joins those names
 * into the statement that creates the table. The instance fields hold only some of those columns
 * (category, name, measure, weight, calory). viewtype and measure_pic_b have no column in the
 * statement.
 */
package com.renralin.model;

public class CommonFood {
	/**
	 * These statics are not final, and CREATE_TABLE is built from them once, when the class
	 * initializes. Renaming a column later would not change the statement. They come textually
	 * before CREATE_TABLE, so they already hold their values when it is built.
	 */
	public static String TABLE_NAME="t_common_food";
	public static String ID="id";
	public static String FOOD_CATE="food_cate";
	public static String FOOD_NAME="food_name";
	public static String MAIN_FOOD_NAME="main_food_name";
	public static String CATE_ID="cate_id";
	public static String COOKTYPE_ID="cooktype_id";
	public static String MEASURE="measure";
	public static String WEIGHT_NUM="weight_num";
	public static String WEIGHT_UNIT="weight_unit";
	public static String CALORY="calory";
	public static String CREATE_TS="create_ts";
	/**
	 * The column is declared INTEGER(1), but the value is held here as a String.
	 */
	public String food_cate;//0 组合 1单纯
	public String foodname;//食物名字
	public String measure;
	public String weight_num;
	public String calory;
	
	public String measure_pic_b;// 度量单位小图
	
	/**
	 * Starts at 0; this class never sets any other value.
	 */
	public int viewtype=0;
	public int getViewtype() {
		return viewtype;
	}
	public void setViewtype(int viewtype) {
		this.viewtype = viewtype;
	}
	
	public String getFood_cate() {
		return food_cate;
	}

	public void setFood_cate(String food_cate) {
		this.food_cate = food_cate;
	}

	public String getFoodname() {
		return foodname;
	}

	public void setFoodname(String foodname) {
		this.foodname = foodname;
	}

	public String getMeasure() {
		return measure;
	}

	public void setMeasure(String measure) {
		this.measure = measure;
	}

	public String getWeight_num() {
		return weight_num;
	}

	public void setWeight_num(String weight_num) {
		this.weight_num = weight_num;
	}

	public String getCalory() {
		return calory;
	}

	public void setCalory(String calory) {
		this.calory = calory;
	}
	public String getMeasure_pic_b() {
		return measure_pic_b;
	}
	public void setMeasure_pic_b(String measure_pic_b) {
		this.measure_pic_b = measure_pic_b;
	}
	/**
	 * Builds "Create table t_common_food (id integer primary key autoincrement,food_cate
	 * INTEGER(1),food_name VARCHAR(32),..." through to "create_ts text )". No space follows each
	 * comma, and MAIN_FOOD_NAME, CATE_ID, COOKTYPE_ID and WEIGHT_UNIT have no matching instance
	 * field.
	 */
	public static String CREATE_TABLE=new StringBuffer().
	append("Create table ").
	append(TABLE_NAME). 
	append(" (").
	append(ID).  
	append(" integer primary key autoincrement,").
	append(FOOD_CATE).
	append(" INTEGER(1),").
	append(FOOD_NAME).
	append(" VARCHAR(32),").
	append(MAIN_FOOD_NAME).
	append(" VARCHAR(32),").
	append(CATE_ID).
	append(" INTEGER(11),").
	append(COOKTYPE_ID).
	append(" INTEGER(11),").
	append(MEASURE).
	append(" VARCHAR(8),").
	append(WEIGHT_NUM).
	append(" INTEGER(11),").
	append(WEIGHT_UNIT).
	append(" VARCHAR(8),").
	append(CALORY).
	append(" INTEGER(11),").
	append(CREATE_TS).
	append(" text )").toString(); 
}
