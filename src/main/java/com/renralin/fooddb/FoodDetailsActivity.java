/*
 * Shows one food's details. onResume posts a message whose handler sends an encrypted request
 * carrying the food fingerprint from the launching intent. A successful decrypted response is
 * parsed by loadyyinfotext, which stores the name, health signs, nutrient strings and two lists
 * (portion lines in mMyFoodData, related articles in mCommonKBData) in fields. It then calls
 * loadyyinfo, loadylinfo, loadflinfo and foodlist to render them into three tab panels, which the
 * tab labels switch between. Click handlers read those stored fields later: the picture opens a
 * larger image, the recipe label sends name, materials and signs to NutritionInfoActivity, and
 * article rows open KBDetailsActivity by their list index.
 */
package com.renralin.fooddb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.ralvevik.adapter.KBModel;
import com.ralvevik.kb.KBDetailsActivity;
import com.renralin.common.QingbiCommon;
import com.renralin.http.DownPic;
import com.renralin.http.QingbiRestClient;
import com.renralin.model.CommonFood;
import com.renralin.utils.AesUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

@SuppressLint("ResourceAsColor")
public class FoodDetailsActivity extends Activity implements View.OnClickListener {
	private ScrollView sv;
	private ImageButton imgbtn_duibi;
	/**
	 * Launch mode from the "fromnum" extra, default 1; mode 1 hides the right top button, and mode
	 * 2 makes that button return result code 2 before finishing.
	 */
	private int fromNum=1;
	private TextView textv_tab01,textv_tab02,textv_tab03;
	private LinearLayout linearly_food_01,linearly_food_02,linearly_food_03;
	/**
	 * Filled by loadyyinfotext and passed to NutritionInfoActivity; both stay empty if the recipe
	 * label is tapped before a response has arrived.
	 */
	private String n_food_name="";
	private String n_materials="";
	/**
	 * Display strings for the nutrient rows, built in loadyyinfotext from the "nutris" array by
	 * position and pushed into the views by loadyyinfo.
	 */
	private String n_yy01="";
	private String n_yy02="";
	private String n_yy03="";
	private String n_yy04="";
	private String n_yy05="";
	private String n_yy06="";
	/**
	 * Percentage strings; they keep "-" when the matching nutrient value is "-", because only
	 * numeric values overwrite them.
	 */
	private String n_yy01_00="-";
	private String n_yy02_00="-";
	private String n_yy03_00="-";
	private String n_yy04_00="-";
	private String n_yy07_00="-";
	/**
	 * Portion lines for the third panel; after loadyyinfotext it always holds at least one entry.
	 */
	protected List<CommonFood> mMyFoodData=new ArrayList<CommonFood>();
	/**
	 * Article rows for foodlist: a header entry (type 1), then one entry per article (type 3 with
	 * a picture, 4 without) or, if there are none, a single type 2 entry; list positions double as
	 * row view ids.
	 */
	private List<KBModel> mCommonKBData = new ArrayList<KBModel>();
	/**
	 * Raw picture path from the last response, kept without the host prefix so the picture click
	 * can swap its size segment.
	 */
	private String imgPath="";
	/**
	 * Food fingerprint from the "food_fp" extra, sent as the food_fp request field.
	 */
	private String pfingerprint="";
	/**
	 * Message 1 starts the detail request; onResume sends it on every resume, so the page is
	 * fetched again each time the activity comes back.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getDetailsInfoFromNet();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_food_details_new);
		sv=(ScrollView)findViewById(R.id.sv);
		ImageButton imgbtn_top_left=(ImageButton)findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FoodDetailsActivity.this.finish();
			}
		});
		Button btn_top_right=(Button)findViewById(R.id.btn_top_right);
		btn_top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(fromNum==2){
					setResult(2);
				}
				FoodDetailsActivity.this.finish();
			}
		});
		linearly_food_01=(LinearLayout)findViewById(R.id.linearly_food_01);
		linearly_food_02=(LinearLayout)findViewById(R.id.linearly_food_02);
		linearly_food_03=(LinearLayout)findViewById(R.id.linearly_food_03);
		// The first panel starts visible, matching the first tab.
		linearly_food_01.setVisibility(View.VISIBLE);
		linearly_food_02.setVisibility(View.GONE);
		linearly_food_03.setVisibility(View.GONE);
		textv_tab01=(TextView)findViewById(R.id.textv_tab01);
		textv_tab01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tab handler highlights its own label, resets the other two, shows its panel
				// and scrolls to the top so the new panel starts at its head.
				textv_tab01.setBackgroundResource(R.color.topbarColor);
				textv_tab01.setTextColor(Color.parseColor("#FFFFFF"));
				textv_tab02.setBackgroundResource(R.color.transparent);
				textv_tab02.setTextColor(Color.parseColor("#000000"));
				textv_tab03.setBackgroundResource(R.color.transparent);
				textv_tab03.setTextColor(Color.parseColor("#000000"));

				linearly_food_01.setVisibility(View.VISIBLE);
				linearly_food_02.setVisibility(View.GONE);
				linearly_food_03.setVisibility(View.GONE);
				sv.smoothScrollTo(0, 0);
			}
		});
		textv_tab02=(TextView)findViewById(R.id.textv_tab02);
		textv_tab02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				textv_tab02.setBackgroundResource(R.color.topbarColor);
				textv_tab02.setTextColor(Color.parseColor("#FFFFFF"));
				textv_tab01.setBackgroundResource(R.color.transparent);
				textv_tab01.setTextColor(Color.parseColor("#000000"));
				textv_tab03.setBackgroundResource(R.color.transparent);
				textv_tab03.setTextColor(Color.parseColor("#000000"));

				linearly_food_01.setVisibility(View.GONE);
				linearly_food_02.setVisibility(View.VISIBLE);
				linearly_food_03.setVisibility(View.GONE);
				sv.smoothScrollTo(0, 0);
			}
		});
		textv_tab03=(TextView)findViewById(R.id.textv_tab03);
		textv_tab03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				textv_tab03.setBackgroundResource(R.color.topbarColor);
				textv_tab03.setTextColor(Color.parseColor("#FFFFFF"));
				textv_tab02.setBackgroundResource(R.color.transparent);
				textv_tab02.setTextColor(Color.parseColor("#000000"));
				textv_tab01.setBackgroundResource(R.color.transparent);
				textv_tab01.setTextColor(Color.parseColor("#000000"));

				linearly_food_01.setVisibility(View.GONE);
				linearly_food_02.setVisibility(View.GONE);
				linearly_food_03.setVisibility(View.VISIBLE);
				sv.smoothScrollTo(0, 0);
			}
		});
		
		RelativeLayout layout_foodpic=(RelativeLayout)findViewById(R.id.layout_foodpic);
		layout_foodpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only paths longer than ten characters count as a real picture; the "98_98" size
				// segment becomes "960_640" and the image host is prefixed, so "a_98_98.jpg" opens
				// as "a_960_640.jpg".
				if(imgPath.length()>10){
					String imgpath = imgPath.replace("98_98", "960_640");
					imgpath="http://images.example/"+imgpath;
					Intent i=new Intent(FoodDetailsActivity.this,BigImgActivity.class);
					i.putExtra("imgPath", imgpath);
					startActivity(i);
				}
			}
		});
		
		Intent intent = this.getIntent();
		// The right-button listener reads fromNum only when clicked, so it sees this value even
		// though it was set up earlier.
		fromNum = intent.getIntExtra("fromnum", 1);
		if(fromNum==1){
			btn_top_right.setVisibility(View.GONE);
		}
		// The title extra is shown until a response replaces it with food_name.
		String title = intent.getStringExtra("title");
		TextView titleHeader = (TextView) this
				.findViewById(R.id.tv_top_center);
		titleHeader.setText(title);
		pfingerprint = intent.getStringExtra("food_fp");
		
		
		
		TextView tv_caiyao=(TextView)findViewById(R.id.tv_caiyao);
		tv_caiyao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i=new Intent(FoodDetailsActivity.this,NutritionInfoActivity.class);
				i.putExtra("n_food_name", n_food_name);
				i.putExtra("n_measure", n_materials);
				// The hld values are ints filled from the response's "signs" object; before that
				// they are still 0.
				i.putExtra("health_sign", hld_01);
				i.putExtra("fat_sign", hld_02);
				i.putExtra("sugar_sign", hld_03);
				i.putExtra("gout_sign", hld_04);
				i.putExtra("pressure_sign", hld_05);
				i.putExtra("lipid_sign", hld_06);
				startActivity(i);
			}
		});
	}
	
	/**
	 * The "result" object of the last response whose status was "ok".
	 */
	private JSONObject jsonResObj;
	private void getDetailsInfoFromNet(){
		
		String realJsonValue = null;
		try {
			// Request body: app key, device uuid, platform type "2", user id and the food
			// fingerprint, built as one JSON object.
			realJsonValue = new JSONStringer()
					.object()
					.key("app_key")
					.value(QingbiRestClient.appkey())
					.key("uuid")
					.value(QingbiRestClient
							.getMyUUID(FoodDetailsActivity.this))
					.key("platform_type").value("2").key("user_id")
					.value(QingbiRestClient
							.getMyUserId(FoodDetailsActivity.this))
					.key("food_fp").value(pfingerprint).endObject()
					.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams liparam = null;
		try {
			// The whole JSON body is encrypted by AesUtil.encrypt and sent as the single "data"
			// parameter; the response is decrypted with AesUtil.decrypt in onSuccess.
			liparam = new RequestParams("data",
					AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		QingbiRestClient.getold("/query/food/detail?", liparam,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] responseBody) {
						// Only status "ok" leads to loadyyinfotext; any exception from decrypting,
						// parsing or rendering is printed and stops the update at that point,
						// leaving the views already set as they are.
						String response = new String(responseBody);
						String responseString;
						try {
							responseString = AesUtil.decrypt(response);
							System.out.println("response="
									+ response);
							System.out
									.println("responseString="
											+ responseString);
							JSONObject jsonobj = new JSONObject(
									responseString);
							String status = jsonobj
									.getString("status");
							if (status.equals("ok")) {
								jsonResObj = jsonobj
										.getJSONObject("result");
								loadyyinfotext(jsonResObj);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		
	}
	
	private void loadyyinfotext(JSONObject jsonObj) throws JSONException{
		// Both lists are emptied first because this runs on every response, and each resume
		// triggers a new one.
		mMyFoodData.clear();
		mCommonKBData.removeAll(mCommonKBData);
		
		TextView titleHeader = (TextView) this
				.findViewById(R.id.tv_top_center);
		titleHeader.setText(jsonObj.getString("food_name"));
		ImageView imgView_food = (ImageView) this
				.findViewById(R.id.imgView_food);
		// imgPath keeps the raw path; the local copy gets the host prefix only when longer than
		// ten characters, and only a value containing "http" is downloaded, so a short path
		// without it shows the no-picture drawable.
		String imgpath = jsonObj.getString("pic_path");
		imgPath = imgpath;
		if (imgpath.length() > 10) {
			imgpath = "http://images.example/" + imgpath;
		}
		if (imgpath.indexOf("http") > -1) {
			DownPic downpic = new DownPic();
			downpic.execute(imgView_food, imgpath);
		} else {
			imgView_food.setImageResource(R.drawable.ico_nopic_what);
		}
		
		TextView tv_foodname=(TextView)findViewById(R.id.tv_foodname);
		tv_foodname.setText(jsonObj.getString("food_name"));
		TextView tv_calory=(TextView)findViewById(R.id.tv_calory);
		TextView tv_foodunit=(TextView)findViewById(R.id.tv_foodunit);
		String unitstr="轻币/100克";
		String unitValue="";
		// Caloric type 1 shows "unit_coin" with the "轻币/100克" label; any other type shows
		// "unit_calory" with the "大卡/100克" label.
		if ((QingbiCommon
				.getCalorictype(FoodDetailsActivity.this) == 1)) {
			unitValue=jsonObj.getString("unit_coin");
		}else{
			unitstr="大卡/100克";
			unitValue=jsonObj.getString("unit_calory");
		}
		tv_foodunit.setText(unitstr);
		tv_calory.setText(unitValue);
		
		JSONObject signsDic=jsonObj.getJSONObject("signs");
		hld_01=signsDic.getInt("health_sign");
		hld_02=signsDic.getInt("fat_sign");
		hld_03=signsDic.getInt("sugar_sign");
		hld_04=signsDic.getInt("gout_sign");
		hld_05=signsDic.getInt("pressure_sign");
		hld_06=signsDic.getInt("lipid_sign");
		
		
		JSONObject sugguest_measuresDic=jsonObj.getJSONObject("measures");
		String cat_name=sugguest_measuresDic.getString("cate_name");
		// An empty cate_name means no portion data, so only the fallback line is added.
		if(cat_name.length()>0){
			JSONArray measureArray=sugguest_measuresDic.getJSONArray("refer_measure");
			CommonFood item2 = new CommonFood();
			String contentstr="";
			int st=0;
			// measures are shown two per line
			for (int i = 0; i < measureArray.length(); i++) {
				JSONObject newdic=measureArray.getJSONObject(i);
				String newStr="一"+newdic.getString("measure")+"约"+newdic.getString("weight_num")+"克";
				
				// Each second measure is prepended to its partner, so measures A, B, C give the
				// lines "B、A" and then "C"; an odd last measure is added alone when i is the last
				// index.
				if(st==0){
					item2 = new CommonFood();
					contentstr=newStr;
					st++;
					if(i==measureArray.length()-1){
						item2.setFoodname(contentstr);
						mMyFoodData.add(item2);
					}
				}else{
					contentstr=newStr+"、"+contentstr;
					st=0;
					item2.setFoodname(contentstr);
					mMyFoodData.add(item2);
					contentstr="";
				}
			}
			String categoryLabel;
			// A category name containing both 类 and 型 gets one more 类 appended; other names are
			// used as they are.
			if(cat_name.contains("类")&&cat_name.contains("型")){
				categoryLabel=cat_name+"类";
			}else{
				categoryLabel=cat_name;
			}
			// advice_weight holds start and end grams as strings; an end of 0 adds no line,
			// ["150","150"] gives "label,建议每天150克" and ["100","200"] gives "label,建议每天100~200克".
			JSONArray advice_weight=sugguest_measuresDic.getJSONArray("advice_weight");
			if(advice_weight.length()>0){
				int sK=Integer.parseInt(advice_weight.getString(0));
				int eK=Integer.parseInt(advice_weight.getString(1));
				if(eK==0){
					
				}else{
					CommonFood item1 = new CommonFood();
					item1.setViewtype(8);
					if(sK==eK){
						item1.setFoodname(categoryLabel+","+"建议每天"+sK+"克");
					}else{
						item1.setFoodname(categoryLabel+","+"建议每天"+sK+"~"+eK+"克");
					}
					mMyFoodData.add(item1);
				}
			}
				
			// Ensures at least one portion line, which loadflinfo relies on when it reads entry 0.
			if(mMyFoodData.size()==0){
				CommonFood item3 = new CommonFood();
				item3.setViewtype(8);
				item3.setFoodname("暂无份量说明");
				mMyFoodData.add(item3);
			}
		}else{
			CommonFood item3 = new CommonFood();
			item3.setViewtype(8);
			item3.setFoodname("暂无份量说明");
			mMyFoodData.add(item3);
		}
		// The header row always comes first, so article entries start at index 1.
		KBModel item = new KBModel();
		item.setKb_viewtype(1);
		mCommonKBData.add(item);
		JSONArray jsonArray = jsonObj.getJSONArray("articles");// 取出array
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject oj = jsonArray.getJSONObject(i);// 取出其中的对象
			item = new KBModel();
			item.setKb_viewtype(3);
			String path2=oj.getString("pic_paths");
			// Only the first comma-separated picture decides the row type; a first path that is
			// empty, as in ",b.jpg" or "", makes a text-only type 4 row.
			String kbPath=path2.split(",")[0];
			if(kbPath.length()==0){
				item.setKb_viewtype(4);
			}
			item.setKb_pic(path2);
			item.setKb_id(oj.getString("article_id"));
			item.setKb_source(oj.getString("source"));
			item.setKb_title(oj.getString("title"));
			// Read in its own try, so a missing timestamp only skips setting the time and does not
			// abort the whole load.
			try {
				item.setKb_time(oj.getString("publish_ts"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCommonKBData.add(item);
		}
		// Only the header present means no articles, so a type 2 placeholder row is added.
		if (mCommonKBData.size() == 1) {
			item = new KBModel();
			item.setKb_viewtype(2);
			mCommonKBData.add(item);
		}
		
		n_food_name=jsonObj.getString("food_name");
		JSONArray jsonMaterialsObj=jsonObj.getJSONArray("materials");
		// Material names are joined with "、", so A and B become "A、B"; an empty array gives the
		// no-material text instead.
		if(jsonMaterialsObj.length()>0){
			String newylinfo="";
			for (int i = 0; i < jsonMaterialsObj.length(); i++) {
				JSONObject jsob=jsonMaterialsObj.getJSONObject(i);
				String materialName=jsob.getString("material_name");
				if(i==0){
					newylinfo=materialName;
				}else{
					newylinfo=newylinfo+"、"+materialName;
				}
			}
			n_materials=newylinfo;
		}else{
			n_materials="暂无原料信息";
		}
		JSONArray jsonNutrisObj=jsonObj.getJSONArray("nutris");
		
		String nutris="";
		// Entry 0 is kilocalories: "250" becomes "250大卡/1046千焦" (250 × 4.1868, truncated) and 250
		// / 2000 × 100 = 12.5 rounds to "13%".
		nutris=jsonNutrisObj.getJSONObject(0).getString("weight_num");
		n_yy01=nutris+"大卡/"+(int)(Integer.parseInt(nutris)*4.1868)+"千焦";
		n_yy01_00=String.valueOf(Math.round(Float.valueOf(nutris) / 2000 * 100))+"%";
		nutris=jsonNutrisObj.getJSONObject(1).getString("weight_num");
		if(!nutris.equals("-")){
			// Entries 1 to 3 follow one pattern with divisors 60, 25 and 300: "12" here gives 12 /
			// 60 × 100 = "20%" and the text "12克".
			n_yy02_00=String.valueOf(Math.round(Float.valueOf(nutris) / 60 * 100))+"%";
			nutris=nutris+"克";
		}
		n_yy02=nutris;
		nutris=jsonNutrisObj.getJSONObject(2).getString("weight_num");
		if(!nutris.equals("-")){
			n_yy03_00=String.valueOf(Math.round(Float.valueOf(nutris) / 25 * 100))+"%";
			nutris=nutris+"克";
		}
		n_yy03=nutris;
		nutris=jsonNutrisObj.getJSONObject(3).getString("weight_num");
		if(!nutris.equals("-")){
			n_yy04_00=String.valueOf(Math.round(Float.valueOf(nutris) / 300 * 100))+"%";
			nutris=nutris+"克";
		}
		n_yy04=nutris;
		nutris=jsonNutrisObj.getJSONObject(4).getString("weight_num");
		if(!nutris.equals("-")){
			nutris=nutris+"克";
		}
		n_yy05=nutris;
		nutris=jsonNutrisObj.getJSONObject(5).getString("weight_num");
		if(!nutris.equals("-")){
			// Values of 10 or more are divided by 1000 and shown in grams, smaller ones in
			// milligrams, both at two places with trailing zeros removed: "1250" gives "1.25克",
			// "3.50" gives "3.5毫克" and zero gives "0克".
			BigDecimal naNum = new BigDecimal(nutris).stripTrailingZeros();
			if(naNum.floatValue()==0){
				nutris="0克";
			}else if(naNum.floatValue()>=10){
				DecimalFormat df1 = new DecimalFormat("0.00"); 
				BigDecimal naDec2 = new BigDecimal(df1.format(naNum.floatValue()/1000)).stripTrailingZeros();
				nutris=naDec2.toPlainString()+"克";
			}else{
				DecimalFormat df1 = new DecimalFormat("0.00"); 
				BigDecimal naDec2 = new BigDecimal(df1.format(naNum.floatValue())).stripTrailingZeros();
				nutris=naDec2.toPlainString()+"毫克";
			}
		}
		n_yy06=nutris;
		nutris=jsonNutrisObj.getJSONObject(6).getString("weight_num");
		if(!nutris.equals("-")){
			// Entry 6 yields only a percentage, with divisor 2000, and no text value.
			n_yy07_00=String.valueOf(Math.round(Float.valueOf(nutris) / 2000 * 100))+"%";
		}
		
		
		loadyyinfo();
		loadylinfo(n_materials);
		// These two methods read mMyFoodData and mCommonKBData, so they must run after the lists
		// are filled above.
		loadflinfo();
		foodlist();
	}
	
	/**
	 * Copies the stored nutrient strings into their fixed views without formatting, so wording
	 * changes belong in loadyyinfotext.
	 */
	private void loadyyinfo(){
		TextView textview_nl = (TextView) this
				.findViewById(R.id.textview_nl);
		textview_nl.setText(n_yy01);
		TextView textview_dbz = (TextView) this
				.findViewById(R.id.textview_dbz);
		textview_dbz.setText(n_yy02);
		TextView textview_fat = (TextView) this
				.findViewById(R.id.textview_fat);
		textview_fat.setText(n_yy03);
		TextView textview_tshhw = (TextView) this
				.findViewById(R.id.textview_tshhw);
		textview_tshhw.setText(n_yy04);
		TextView textview_na = (TextView) this
				.findViewById(R.id.textview_na);
		textview_na.setText(n_yy06);
		TextView textview_nl_00 = (TextView) this
				.findViewById(R.id.textview_nl_00);
		textview_nl_00.setText(n_yy01_00);
		TextView textview_dbz_00 = (TextView) this
				.findViewById(R.id.textview_dbz_00);
		textview_dbz_00.setText(n_yy02_00);
		TextView textview_fat_00 = (TextView) this
				.findViewById(R.id.textview_fat_00);
		textview_fat_00.setText(n_yy03_00);
		TextView textview_tshhw_00 = (TextView) this
				.findViewById(R.id.textview_tshhw_00);
		textview_tshhw_00.setText(n_yy04_00);
		TextView textview_na_00 = (TextView) this
				.findViewById(R.id.textview_na_00);
		textview_na_00.setText(n_yy07_00);
	}
	
	private void loadylinfo(String str){
		TextView textview_ylinfo = (TextView) this
				.findViewById(R.id.textview_ylinfo);
		textview_ylinfo.setText(str);
	}

	/**
	 * Health sign codes from "signs", in the order health, fat, sugar, gout, pressure, lipid; each
	 * is 0 until a response is parsed.
	 */
	private int hld_01,hld_02,hld_03, hld_04, hld_05, hld_06;
	private void loadflinfo(){
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=null;
		
		TextView textview_03_00 = (TextView) this
				.findViewById(R.id.textview_03_00);
		// Drops the rows of a previous load while keeping the panel's first child, so repeated
		// responses don't stack rows.
		linearly_food_03.removeViews(1, linearly_food_03.getChildCount() - 1);
		// With several lines, the first row uses layout 01, the last layout 03 and the rest layout
		// 02; a single line goes into textview_03_00 instead, and get(0) always has an entry here.
		if(mMyFoodData.size()>1){
			textview_03_00.setVisibility(View.GONE);
			for(int i=0;i<mMyFoodData.size();i++){
				if (i==0) {
					view = inflater.inflate(R.layout.list_item_fooddetails01,null);
					TextView textview_info = (TextView) view
							.findViewById(R.id.textview_info);
					textview_info.setText(mMyFoodData.get(i).getFoodname());
					linearly_food_03.addView(view);
				}else if(i==mMyFoodData.size()-1){
					view = inflater.inflate(R.layout.list_item_fooddetails03,null);
					TextView textview_info = (TextView) view
							.findViewById(R.id.textview_info);
					textview_info.setText(mMyFoodData.get(i).getFoodname());
					linearly_food_03.addView(view);
				}else{
					view = inflater.inflate(R.layout.list_item_fooddetails02,null);
					TextView textview_info = (TextView) view
							.findViewById(R.id.textview_info);
					textview_info.setText(mMyFoodData.get(i).getFoodname());
					linearly_food_03.addView(view);
				}
			}
		}else{
			textview_03_00.setVisibility(View.VISIBLE);
			textview_03_00.setText(mMyFoodData.get(0).getFoodname());
		}
		
	}
	
	private void foodlist(){
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearly_xgfood_list = (LinearLayout) this.findViewById(R.id.linearly_xgfood_list);
		// Cleared first because foodlist runs again on every response.
		linearly_xgfood_list.removeAllViews();
		View view=null;
		
				for (int i = 0; i < mCommonKBData.size(); i++) {
					int viewtype = mCommonKBData.get(i).getKb_viewtype();
					if (viewtype == 1) {
						view = inflater
								.inflate(R.layout.list_item_kbdetails03,
										null);
						TextView tv_foodname = (TextView) view
								.findViewById(R.id.textv_foodname_01);
						tv_foodname.setText("猜你可能感兴趣的文章");
					}else if (viewtype == 2) {
						view = inflater.inflate(
								R.layout.list_item_kbdetails06, null);
					}else if (viewtype == 3) {
						view = inflater.inflate(
								R.layout.list_item_kbdetails02, null);
						RelativeLayout relative_02=(RelativeLayout)view.findViewById(R.id.relative_02);
						// The row's id is set to its index in mCommonKBData; onClick uses that
						// id to look the article up.
						relative_02.setId(i);
						relative_02.setOnClickListener(this);
						TextView tv_content = (TextView) view
								.findViewById(R.id.tv_content);
						String title = mCommonKBData.get(i)
								.getKb_title();
						tv_content.setText(title);
						TextView tv_time = (TextView) view
								.findViewById(R.id.tv_time);
						String kb_time = mCommonKBData.get(i)
								.getKb_time();
						// publish_ts is read as epoch milliseconds and formatted in the device's
						// default time zone, so 0 gives 1970-01-01 shifted by the local offset.
						long time = Long.parseLong(kb_time);
						Date date = new Date(time);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						tv_time.setText(sdf.format(date)
								.toString());
						String imgpath = mCommonKBData.get(i).getKb_pic();
						// Only the first comma-separated picture is used, and only when it
						// contains "http"; otherwise the no-picture drawable is shown.
						imgpath=imgpath.split(",")[0];
						ImageView imgView_food = (ImageView) view
								.findViewById(R.id.imagev_food);
						if (imgpath.indexOf("http") > -1) {
							DownPic downpic = new DownPic();
							downpic.execute(imgView_food, imgpath);
						} else {
							imgView_food
									.setImageResource(R.drawable.ico_nopic_what);
						}
					} else if (viewtype == 4) {
						view = inflater.inflate(
								R.layout.list_item_kbdetails04, null);
						RelativeLayout relative_04=(RelativeLayout)view.findViewById(R.id.relative_04);
						// Type 4 rows have no picture but use the same index-as-id lookup as type
						// 3 rows.
						relative_04.setId(i);
						relative_04.setOnClickListener(this);
						TextView tv_content = (TextView) view
								.findViewById(R.id.tv_content);
						String title = mCommonKBData.get(i)
								.getKb_title();
						tv_content.setText(title);
						TextView tv_time = (TextView) view
								.findViewById(R.id.tv_time);
						String kb_time = mCommonKBData.get(i)
								.getKb_time();
						long time = Long.parseLong(kb_time);
						Date date = new Date(time);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						tv_time.setText(sdf.format(date)
								.toString());
					}
					linearly_xgfood_list.addView(view);
				}
		
	}
	
	
    private void loadimgres(){

    }	
	
	@Override
	public void onResume() {
		super.onResume();
		// The page start and end calls pair onResume with onPause under the same page name.
		StatService.onPageStart(this, "食物库-详情页");
		// Posted through mHandler rather than called directly, so the request starts after
		// onResume has returned.
		mHandler.sendEmptyMessage(1);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "食物库-详情页");
	}

	// article rows use their list position as view id
	@Override
	public void onClick(View v) {
		// The id is only a valid index while mCommonKBData still matches the rows that were last
		// rendered.
		KBModel fm=mCommonKBData.get(v.getId());
		// Article id, title and time are forwarded, with request code 0.
		Intent i=new Intent(FoodDetailsActivity.this,KBDetailsActivity.class);
		i.putExtra("kbid", fm.getKb_id());
		i.putExtra("kbtitle", fm.getKb_title());
		i.putExtra("kbtime", fm.getKb_time());
		FoodDetailsActivity.this.startActivityForResult(i, 0);
	}
	
}
