/*
 * Static helpers for the app's screens: dp/px conversion, label and icon lookup by index, and
 * dates where index 500 means today. Most methods read or write user profile values as strings in
 * the private user_info preference file. saveinfoToPreferences fills that file from a server JSON
 * object, and exitClear removes most of those keys. The getters fall back to fixed defaults when a
 * key is absent. A second preference file, named by the user id, holds the day a recipe was last
 * saved.
 */
package com.renralin.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralvevik.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class QingbiCommon {
	/**
	 * 由于android原生可伸缩像素是px值 所以需要将其转换为dip
	 * 否的话将会导致不同分辨率的手机的特定空间的大小不一样
	 * */
	
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive values to nearest; 3dp at density 1.5 gives
		// 4.5 + 0.5 = 5.0, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
		}
	
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Uses the same rounding in reverse; 5px at density 1.5 gives 3.33 + 0.5, which truncates
		// to 3.
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * 功能：根据食物标签的id获取标签名称
	 * 参数：1）食物标签的id
	 * 返回值：该食物标签的名称
	 * */
	public static String getTypeName(int typeid){
		// Index 0 is empty, so real type ids run 1 to 14; any id outside 0–14 throws
		// ArrayIndexOutOfBoundsException.
		String[] array={"","谷薯类","蔬菜","水果","鱼虾类","畜禽肉类","蛋类",
				        "乳制品","坚果类","豆制品","粥羹汤类","零食点心","冷饮","调味品","油脂类" }; 
		return array[typeid];		
	}
	public static String getSportName(int typeid){
		// Valid ids are 0–18, and index 0 is a generic label.
		String[] array={"运动","慢走","自行车(慢)","家务","舞蹈","中速走","自行车(中)",
				   "亲子游戏","羽毛球","网球","乒乓球","快走","上楼","跑步","篮球","跳绳",
				   "游戏","慢跑","滑雪" };
		return array[typeid];		
	}
	public static int getSportIcon(int typeid){
		// Indexed in step with getSportName, so the same id picks the icon; some ids share one,
		// such as 3 and 6, or 4 and 15.
		int[] array={R.drawable.sport_ico0,R.drawable.sport_ico0,R.drawable.sport_ico5,
				R.drawable.sport_ico8,R.drawable.sport_ico14,R.drawable.sport_ico1,
				R.drawable.sport_ico8,R.drawable.sport_ico9,R.drawable.sport_ico10,
				R.drawable.sport_ico13,R.drawable.sport_ico11,R.drawable.sport_ico2,
				R.drawable.sport_ico7,R.drawable.sport_ico4,R.drawable.sport_ico12,
				R.drawable.sport_ico14,R.drawable.sport_ico15,R.drawable.sport_ico3,
				R.drawable.sport_ico17};
		
		
		return array[typeid];		
	}	
	/**
	 * 功能：封装根据标志id获取信息字符串的函数
	 * 参数：1）标志id
	 * 返回值：标志性的文字
	 * */
	public static String getIconStr(int typeid){
		// Ids above 3 fall back to 0. Only 0–3 have text.
		if(typeid >3){
			typeid=0;
		}
		// Negative ids are not remapped and throw ArrayIndexOutOfBoundsException.
		String[] array={"表示可以吃","表示可多吃","表示少吃","表示不建议吃"};  
		return array[typeid];
		
	}

	
	/**
	 * 功能：根据标志符号的id获取食谱分时的名称
	 * 参数：1）标志id
	 * 返回直：标志分时的名称
	 * */
	public static String getRecipeSlice(int slice){
		// Starts as the breakfast label, so any slice outside 1–4 also returns it, and case 1 only
		// repeats the default.
		String slice_str="早餐";
		switch (slice) {
		case 1:
            slice_str="早餐";
            break;
		case 2:
            slice_str="午餐";		
            break;
		case 3:
            slice_str="晚餐";		
            break;
		case 4:
            slice_str="加餐";
            break;
		default:
	         break;
		}
		return slice_str;
	}
	
	/*
	 * 功能：根据icon识别标志对应不同的背景
	 * 参考值：sign：标志    0：默认  1：普通  2：必须 3：禁止
	 * */
	public static int getIconInfo(int sign){
		// Values above 4 become 0, but 4 itself and negative values fall to the default branch and
		// leave rid at 0.
		if (sign > 4) {
			sign = 0;
		}
		int rid=0;
		switch (sign) {
		case 0: rid=R.drawable.icon_point_white; break;
		case 1: rid=R.drawable.icon_point_green; break;
		case 2: rid=R.drawable.icon_point_yellow; break;
		case 3: rid=R.drawable.icon_point_red; break;
		default:
			break;
		}
		return rid;
	}

	
	
	public static String getMyUserID(Context aContext){
		// The user getters below read this same private file, which saveinfoToPreferences writes.
		SharedPreferences file_spf=aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Gives an empty string when no user is stored, such as after exitClear.
		String user_id=file_spf.getString("user_id", "");
		return user_id;
	}
	
	public static String getMyLeaderId(Context aContext){
		SharedPreferences file_spf=aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String leader_id=file_spf.getString("leader_id", "");
		return leader_id;
	}
	
	public static String getMyClazzId(Context aContext){
		SharedPreferences file_spf=aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String clazz_id=file_spf.getString("clazz_id", "");
		return clazz_id;
	}
	
	
	public static String getMyUserTypeID(Context aContext){
		SharedPreferences file_spf=aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Defaults to "0"; isMember reads the same key but compares it with member and tourist.
		String user_type=file_spf.getString("user_type", "0");
		return user_type;
	}
	
	public static int getLoginState(Context aContext){
		SharedPreferences file_spf=aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Integer.valueOf throws NumberFormatException if the stored text is not a number.
		int login_state=Integer.valueOf(file_spf.getString("login_state", "0"));
		
		return login_state;
	}
	
	//获取热量显示单位 1：轻币  其他：大卡
	public static String getUnit(Context aContext){
		String unit=(getCalorictype(aContext)==1)?"轻币":"大卡";		
		return unit;
	}
	
	public static int getCalorictype(Context aContext){
		SharedPreferences file_spf=aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// A missing key, or the empty value saved when the server sent none, gives 2, so getUnit
		// shows 大卡.
		String caloric_type=file_spf.getString("caloric_type", "2");		
		return caloric_type.length()>0?Integer.valueOf(caloric_type):2;
	}
	
	public static String getRealname(Context aContext){
		SharedPreferences file_spf=aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String realname=file_spf.getString("realname", "轻币减重");		
		return realname;
	}
	
	public static int getSex(Context aContext){
		SharedPreferences file_spf=aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Defaults to 1 when absent; an empty stored value, as saved for a null JSON field, makes
		// Integer.valueOf throw.
		int sex=Integer.valueOf(file_spf.getString("sex", "1"));		
		return sex;
	}
	
	public static int getHeight(Context aContext){
		SharedPreferences file_spf=aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Defaults to 160 when absent.
		int height=Integer.valueOf(file_spf.getString("height", "160"));		
		return height;
	}
	
	public static int getAge(Context aContext){
		SharedPreferences file_spf=aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// If parsing fails, the exception is only logged and born keeps the current time, so the
		// age comes out 0.
		String birthday=file_spf.getString("birthday", "1980");		
		Date now = new Date();  
        SimpleDateFormat sdf  = new SimpleDateFormat("yyyyMMdd");  
        Date born = new Date();
        try {
			born =  sdf.parse(birthday);
		} catch (ParseException e) {
			e.printStackTrace();
		}       
        // Whole days since birth divided by 365, ignoring leap days; 7300 days gives 20. The
        // Long-to-String-to-Integer round trip only narrows the long to int.
        int age=Integer.valueOf(Long.toString(((now.getTime() - born.getTime()) /86400000L) / 365L));
		return age;
	}
	
	public static String getArticleId(Context aContext){
		// Reads a separate article_info file, not user_info.
		SharedPreferences file_spf=aContext.getSharedPreferences("article_info", Context.MODE_PRIVATE);
		String article_id=file_spf.getString("article_id", "0");		
		return article_id;
	}
	
	public static String getBMI(Context aContext,float curWeightKg){
		SharedPreferences file_spf=aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// With a stored height of 0, the divisor is 0 and bmi becomes Infinity or NaN, which new
		// BigDecimal rejects with NumberFormatException.
		float heightCm=Float.valueOf(file_spf.getString("height", "0"));
		// Height is converted to metres and squared; 70 kg at 175 cm gives 70 / 3.0625 ≈ 22.857,
		// which rounds half-up to 22.9.
		float bmi =(float) (curWeightKg/(heightCm * 0.01 * heightCm * 0.01));
		//保留小数点后一位
		return String.valueOf(new BigDecimal(bmi).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue());
	}
	
	//显示提示信息
	public static void showAlerDialog(Context aContext,String mesage){
		// The null listener makes the OK button only dismiss the dialog.
		new AlertDialog.Builder(aContext)
		.setTitle("提示")
		.setMessage(mesage)
		.setPositiveButton("确定", null)
		.show();
	}
	
	public static int isMember(Context aContext){
		// Returns 1 for member, 2 for tourist, and 0 for any other or missing type.
		int i=0;
		SharedPreferences file_spf=aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String usertype=file_spf.getString("user_type", "");
		if(usertype.equals("member")) i=1;
		else if(usertype.equals("tourist")) i=2;
		return i;
	}
	
	//判断用户是否登录
	public static boolean isLogin(Context aContext){
		SharedPreferences file_spf=aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Compares the raw text without parsing it, so unlike getLoginState a non-numeric value
		// just gives false.
		String state=file_spf.getString("login_state", "0");
		boolean isLogin=state.equals("1");
		return isLogin;
	}
	
	//更新用户当前体重
	public static void setCurWeight(Context aContext,String aWeight){
		SharedPreferences file_spf=aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// commit writes synchronously, and its boolean result is ignored.
		file_spf.edit().putString("weight_cur", aWeight).commit();
	}
	
	//退出时清空数据
	public static void exitClear(Context aContext){
		SharedPreferences file_spf=aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Each key is removed in its own edit and commit. weight_init, is_lactation,
		// has_assist_food, nickname, group_id and clazz_id stay in place.
		file_spf.edit().remove("user_type").commit();
		file_spf.edit().remove("login_state").commit();
		file_spf.edit().remove("caloric_type").commit();
		file_spf.edit().remove("food_likes").commit();
		file_spf.edit().remove("leader_id").commit();
		file_spf.edit().remove("mobile").commit();
		file_spf.edit().remove("realname").commit();
		file_spf.edit().remove("face_icon").commit();
		file_spf.edit().remove("myCoin").commit();
		file_spf.edit().remove("myCalory").commit();
		file_spf.edit().remove("email").commit();
		file_spf.edit().remove("weight_cur").commit();
		file_spf.edit().remove("height").commit();
		file_spf.edit().remove("birthday").commit();
		file_spf.edit().remove("sex").commit();
		file_spf.edit().remove("user_id").commit();
	}
	
	//根据索引获取到对应的日期
	public static String titleDay(int curIndex,int viewid){
		SimpleDateFormat sdf  = new SimpleDateFormat("yyyyMMdd");
		String dateStr = "";
		// Index 500 stands for today, and other indexes are day offsets from it; 498 gives the
		// date two days ago as yyyyMMdd.
		if(curIndex==500){
			//获取当前日期
			if(viewid==1){
				// viewid 1 shows the word for today instead of a date, but only at index 500.
				dateStr ="今天";
			}
			else{
				Date currentTime=new Date();
				dateStr=sdf.format(currentTime);
			}
		}
		else{
			//根据索引位置转成日期格式
			Date resultDate = addOrcutDay(curIndex-500);
			dateStr=sdf.format(resultDate);
		}
		return dateStr;
	}
	
	//当前系统时间之前或之后n天
	public static Date addOrcutDay(int numday){
		// Calendar.add rolls over months and years, so adding -1 on the first of a month gives the
		// last day of the previous month.
		Date date = new Date();   
        Calendar calendar = new GregorianCalendar();   
        calendar.setTime(date);   
        //把日期往后增加numday天.正数往后推,负数往前移动   
        calendar.add(Calendar.DATE,numday);   
        //这个时间就是日期移动numday天后的结果    
        date = calendar.getTime();
        return date;
	}
	
	//获取健康体重
	public static Double getMaxHealthy(Context aContext){
		SharedPreferences file_spf=aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String height=file_spf.getString("height", "0");
		// Upper bound is BMI 23.9 times height in metres squared; 170 cm gives 23.9 × 2.89 ≈ 69.1
		// kg, and a missing height gives 0.
		Double healthyWeight=23.9*(Double.valueOf(height)/100)*(Double.valueOf(height)/100);
		return healthyWeight;
	}
	public static Double getMinHealthy(Context aContext){
		SharedPreferences file_spf=aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String height=file_spf.getString("height", "0");
		// Lower bound uses BMI 18.5; 170 cm gives 18.5 × 2.89 ≈ 53.5 kg.
		Double healthyWeight=18.5*(Double.valueOf(height)/100)*(Double.valueOf(height)/100);
		return healthyWeight;
	}
	
	
	public static String getLatitude(Context aContext){
		SharedPreferences file_spf=aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Returned as stored text, defaulting to "0.0".
		String latitude_str=file_spf.getString("latitude", "0.0");
		return latitude_str;
	}
	
	public static String getLongtitude(Context aContext){
		SharedPreferences file_spf=aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// The key is spelled longtitude, so any writer must use that same spelling.
		String longitude_str=file_spf.getString("longtitude", "0.0");
		return longitude_str;
	}
	
	//功能：判断参数是否为空， 为空返回空字符串
	public static String isStringNull(Object obj){
		// equals("") and equals("null") only match String values, so other objects go straight to
		// toString, and the literal text null counts as empty.
		if(obj == null){
			return "";
		}
		if(obj.equals("")){
			return "";
		}
		if(obj.equals("null")){
			return "";
		}
		return obj.toString() ; 
		
	}
	
	//判断今日是否已经保存推荐食谱
	public static int getisSaveRecipe(Context aContext){
		// The file is named by the current user id, so each user keeps their own saved-day marker.
		SharedPreferences userIdSPF=aContext.getSharedPreferences(getMyUserID(aContext), Context.MODE_PRIVATE);
		SimpleDateFormat sdf  = new SimpleDateFormat("yyyyMMdd");
		String save_day=userIdSPF.getString("day", "");
		// Returns 1 only when the stored day equals today's yyyyMMdd, so the marker lapses when
		// the local date changes.
		if(sdf.format(new Date()).equals(save_day))return 1;
		return 0;
	}
	
	//保存本日推荐食谱
	public static void saveAddRecipeToday(Context aContext){
		SharedPreferences userIdSPF=aContext.getSharedPreferences(getMyUserID(aContext), Context.MODE_PRIVATE);
		SimpleDateFormat sdf  = new SimpleDateFormat("yyyyMMdd");
		// Overwrites the stored day with today, which getisSaveRecipe compares against.
		userIdSPF.edit().putString("day", sdf.format(new Date())).commit();
	}
	
	//保存用户基本信息表
	public static void saveinfoToPreferences(Context aContext,JSONObject jsonobj){
		SharedPreferences file_spf=aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// getString throws JSONException on the first missing key, and the catch only logs it, so
		// that key and every later one, including login_state, are not written.
		try {
			// Each value passes through isStringNull, so JSON null fields are stored as empty
			// strings.
			file_spf.edit().putString("user_id", isStringNull(jsonobj.getString("user_id"))).commit();
			file_spf.edit().putString("sex", isStringNull(jsonobj.getString("sex"))).commit();
			file_spf.edit().putString("birthday", isStringNull(jsonobj.getString("birthday"))).commit();
			file_spf.edit().putString("height", isStringNull(jsonobj.getString("height"))).commit();
			file_spf.edit().putString("weight_cur", isStringNull(jsonobj.getString("cur_weight_num"))).commit();
			file_spf.edit().putString("weight_init", isStringNull(jsonobj.getString("init_weight_num"))).commit();
			file_spf.edit().putString("email", isStringNull(jsonobj.getString("email"))).commit();
			file_spf.edit().putString("is_lactation", isStringNull(jsonobj.getString("is_lactation"))).commit();
			file_spf.edit().putString("has_assist_food", isStringNull(jsonobj.getString("has_assist_food"))).commit();
			file_spf.edit().putString("myCalory", isStringNull(jsonobj.getString("day_calory"))).commit();
			file_spf.edit().putString("myCoin", isStringNull(jsonobj.getString("day_coin"))).commit();
			file_spf.edit().putString("nickname", isStringNull(jsonobj.getString("nickname"))).commit();
			file_spf.edit().putString("realname", isStringNull(jsonobj.getString("realname"))).commit();
			file_spf.edit().putString("mobile", isStringNull(jsonobj.getString("mobile"))).commit();
			file_spf.edit().putString("caloric_type", isStringNull(jsonobj.getString("caloric_type"))).commit();
			file_spf.edit().putString("group_id", isStringNull(jsonobj.getString("group_id"))).commit();
			file_spf.edit().putString("clazz_id", isStringNull(jsonobj.getString("clazz_id"))).commit();
			// Set to 1 instead of being read from the JSON; isLogin and getLoginState both check
			// this value.
			file_spf.edit().putString("login_state", "1").commit();
			file_spf.edit().putString("user_type", isStringNull(jsonobj.getString("user_type"))).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
