/*
 * Lets the user pick an amount and a unit for one food entry, shows the resulting total, and sends
 * the choice to the server. onCreate reads the food's data from the launching Intent, replaces a
 * zero amount with 100 grams and sets the starting wheel indexes. getFoodMeasure then builds the
 * unit list, either locally or from a server query, and calls createUnit. createUnit wires a unit
 * wheel and a number wheel whose listeners update selfood_measure, selfood_measure_num and
 * m_weightnum, and each change recomputes the display through sumQingbi. The top-right button
 * calls changeWeightPost, which updates a record by PUT when a diet id exists and creates one by
 * POST otherwise; all three requests send AES-encrypted JSON and decrypt the reply.
 */
package com.renralin.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.utils.AesUtil;
import com.renralin.wheelview.ArrayWheelAdapter;
import com.renralin.wheelview.OnWheelChangedListener;
import com.renralin.wheelview.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ChangeWeightActivity extends Activity {
    
	private ImageView imgV01,imgV02;
	private EditText edit_text_weight;
	private TextView textv_foodname,textv_tishi,textv_calory;
	/**
	 * Filled from string extras in onCreate; numeric ones stay strings and are parsed where they
	 * are used.
	 */
	private String food_name,diet_slice,recordday,pagoda_cate_id,unit_coin,unit_calory,unit_type,measure,measure_num,
	              unit_coin_float,weight_num,unitstr,foodfp,diet_id,diet_day;
	
	/**
	 * gramIndex is the number-wheel index for grams, unitIndex the index for other units, measureIndex the
	 * measure-wheel index. They are kept apart so switching measures restores each wheel's last
	 * position.
	 */
	private int fat_sign,gramIndex=0,measureIndex=0,unitIndex=0;
	/**
	 * curSum_coin comes from the "coin" float extra and is treated by sumQingbi as the value per
	 * 100 grams.
	 */
	private float curSum_coin,foodCoin;
	private Double longitude,latitude;
	/**
	 * selfood_measure and selfood_measure_num are the unit and amount currently chosen and sent by
	 * changeWeightPost; m_weightnum is the grams in one of that unit, "1" for grams, so gram
	 * amounts pass through unchanged.
	 */
	private String m_weightnum,selfood_measure,selfood_measure_num;
	private String[] dw;
	
	/**
	 * Parallel lists in the same order: each map holds a unit name under "measure" and its grams
	 * under "weight_num", while measuresString feeds the unit wheel's adapter.
	 */
	private List<HashMap> measuresList = new ArrayList<HashMap>();
	private List<String> measuresString = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_weight);
		
		longitude = 0.0;
		latitude =0.0;
		
		
		Button btn_top_left = (Button) findViewById(R.id.btn_top_left);
		btn_top_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 2 tells the caller the user backed out without saving.
				ChangeWeightActivity.this.setResult(2);
				ChangeWeightActivity.this.finish();
			}
		});
		Button btn_top_right = (Button) findViewById(R.id.btn_top_right);
		btn_top_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeWeightPost();
				
			}
		});

		textv_foodname = (TextView) findViewById(R.id.textv_foodname);
		textv_tishi = (TextView) findViewById(R.id.textv_tishi);
		textv_calory = (TextView) findViewById(R.id.textv_calory);
		edit_text_weight = (EditText) findViewById(R.id.edit_text_weight);
		imgV01 = (ImageView) findViewById(R.id.imgV01);
		imgV02 = (ImageView) findViewById(R.id.imgV02);
		
		
		Intent intent = getIntent();
		foodfp = intent.getStringExtra("food_fp");
		food_name = intent.getStringExtra("food_name");
		diet_slice = intent.getStringExtra("diet_slice");
		diet_day = intent.getStringExtra("diet_day");
		pagoda_cate_id = intent.getStringExtra("pagoda_cate_id");
		unit_coin = intent.getStringExtra("unit_coin");
		unit_coin_float = intent.getStringExtra("unit_coin_float");
		unit_calory = intent.getStringExtra("unit_calory");
		unit_type = intent.getStringExtra("unit_type");
		fat_sign = intent.getIntExtra("fat_sign", 0);
		weight_num = intent.getStringExtra("weight_num");
		curSum_coin = intent.getFloatExtra("coin", 0);
		unitstr = intent.getStringExtra("unitstr");
		diet_id = intent.getStringExtra("food_id");
		measure = intent.getStringExtra("measure");
		measure_num = intent.getStringExtra("measure_num");
		recordday= intent.getStringExtra("recordday");
		System.out.println("22222diet_slice======" + diet_slice+"===diet_day======"+diet_day);
		
		
		
		// weight_num must be an integer string; a null or decimal value makes Integer.valueOf
		// throw here.
		int foodkg = Integer.valueOf(weight_num);
		if(foodkg==0){
			
			weight_num="100";
		}
		
		m_weightnum = "1";
		float foodunitnum=Float.valueOf(measure_num);
		// A zero amount would give a zero total, so it falls back to 100 grams.
		if(foodunitnum==0){
			measure_num = "100";
			measure = "克";
		}
		selfood_measure_num = measure_num;
		selfood_measure = measure;
		System.out.println("selfood_measure_num="+selfood_measure_num);
		System.out.println("selfood_measure="+selfood_measure);
	
		// Initial wheel positions: gram amounts map to kgnum, other units to dwnum
		if(measure.equals("g")||measure.equals("克")){
			// kgnum holds 1 to 1000 at indexes 0 to 999, so a gram amount of "150" gives index
			// 149; this parse needs an integer string.
			gramIndex = Integer.valueOf(measure_num)-1;
		}else{
			// Unit amounts map as amount times two minus one, truncated: "1" gives 1 and "1.5"
			// gives 2.
			unitIndex =(int) (Float.valueOf(measure_num)*2-1);
		}
		
		textv_foodname.setText(food_name);
		textv_tishi.setText(QingbiCommon.getIconStr(fat_sign));
		imgV01.setImageResource(QingbiCommon.getIconInfo(fat_sign));
		imgV02.setImageResource(QingbiCommon.getIconInfo(fat_sign));
		// Display only; its text is written by sumqingbi2 after every change.
		edit_text_weight.setEnabled(false);
		// The wheels are built only once the units are known, which may be after a network reply.
		getFoodMeasure();
		
	}
	
	
	/**
	 * Sends the chosen unit and amount: a PUT to the measure endpoint for an existing diet id, or
	 * a POST that creates a full diet record.
	 */
	private void changeWeightPost(){	
		
		// A missing id, the literal string "null" or "0" all count as no existing record and lead
		// to creation.
		if(diet_id!=null&&!diet_id.equals("null")&&!diet_id.equals("0")){
			RequestParams liparam = null;
			String realJsonValue = null;
			try {
				
				// The server receives "g" for the local gram label; the field itself is changed,
				// and the other methods accept "g" as grams too.
				if(selfood_measure.equals("克")){
					selfood_measure = "g";
				}
				realJsonValue = new JSONStringer().object().key("user_id")
						.value(QingbiRestClient.getMyUserId(this)).key("diet_id").value(diet_id).key("diet_day").value(recordday)
						.key("measure").value(selfood_measure).key("measure_num").value(selfood_measure_num).endObject().toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			System.out.println("realJsonValue=" + realJsonValue);
			try {
				// If encryption throws, liparam stays null and the request is still sent with it.
				liparam = new RequestParams("data",AesUtil.encrypt(realJsonValue));
				System.out.println("data=" + liparam.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Finishes only when the decrypted status is "success"; any other status, parse error
			// or network failure leaves the screen open, and no result code is set on this path.
			QingbiRestClient.put("/diet/measure?", liparam,  new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String response = new String(responseBody);
					try {
						String responseString = AesUtil.decrypt(response);
						System.out.println("response=" + response);
						System.out.println("responseString=" + responseString);

						JSONObject jsonobj = new JSONObject(responseString);
						if (jsonobj.getString("status").equals("success")) {
							ChangeWeightActivity.this.finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			});
			
			
			
		}else{
			
			RequestParams liparam = null;
			String realJsonValue = null;
			try {
				if(selfood_measure.equals("克")){
					selfood_measure = "g";
				}
				// weight_num is amount times grams per unit, truncated: 2 of a 50-gram unit gives
				// 100, and 1.5 of a 33-gram unit gives 49.
				realJsonValue = new JSONStringer().object().key("user_id")
						.value(QingbiRestClient.getMyUserId(this)).key("diet_day").value(diet_day)
						.key("food_fp").value(foodfp).key("diet_slice").value(diet_slice)
						.key("food_name").value(food_name).key("measure_num").value(selfood_measure_num)
						.key("measure").value(selfood_measure)
						.key("weight_num").value((int)(Float.parseFloat(selfood_measure_num)*Float.parseFloat(m_weightnum)))
						.key("unit_type").value(unit_type).key("pagoda_cate_id").value(pagoda_cate_id).key("unit_coin_float").value(unit_coin_float)
						.key("unit_calory").value(unit_calory).key("unit_coin").value(unit_coin).key("fat_sign").value(fat_sign)
						.key("longitude").value(QingbiCommon.getLongtitude(this)).key("latitude").value(QingbiCommon.getLatitude(this))
						.endObject().toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			System.out.println("realJsonValue=" + realJsonValue);
			try {
				liparam = new RequestParams("data",AesUtil.encrypt(realJsonValue));
				System.out.println("data=" + liparam.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Same success handling as the update branch.
			QingbiRestClient.post("/diet/record?", liparam,  new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String response = new String(responseBody);
					try {
						String responseString = AesUtil.decrypt(response);
						System.out.println("response=" + response);
						System.out.println("responseString=" + responseString);

						JSONObject jsonobj = new JSONObject(responseString);
						if (jsonobj.getString("status").equals("success")) {
							ChangeWeightActivity.this.finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			});
			
			
			
		}
		
	}
	
	/**
	 * Fills measuresList and measuresString and chooses measureIndex, then calls createUnit; with
	 * a server query this happens only inside a successful reply.
	 */
	private void getFoodMeasure(){
		// Without a food fingerprint no query is made and grams are the only unit.
		if(foodfp.length()==0){
			HashMap<String,String> measuresMap = new HashMap<String,String>();
			measuresMap.put("measure", "克");
			measuresMap.put("weight_num", "1");
			measuresList.add(measuresMap);
			measuresString.add("克");
			measureIndex = 0;
			selfood_measure = "克";
			createUnit();
		}else{
			RequestParams liparam = null;
			String realJsonValue = null;
			try {
				// The query is keyed by food_fp along with the app key, device uuid and platform
				// type 1.
				realJsonValue = new JSONStringer().object().key("app_key")
						.value(QingbiRestClient.appkey()).key("uuid")
						.value(QingbiRestClient.getMyUUID(this)).key("platform_type").value(1).key("food_fp")
						.value(foodfp).endObject().toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			System.out.println("realJsonValue=" + realJsonValue);
			try {
				liparam = new RequestParams("data",AesUtil.encrypt(realJsonValue));
				System.out.println("data=" + liparam.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			QingbiRestClient.getold("/query/food/measure?", liparam,  new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String response = new String(responseBody);
					try {
						String responseString = AesUtil.decrypt(response);
						System.out.println("response=" + response);
						System.out.println("responseString=" + responseString);

						JSONObject jsonobj = new JSONObject(responseString);
						// This endpoint signals success with "ok", unlike the "success" checked by
						// the save requests.
						if (jsonobj.getString("status").equals("ok")) {
							JSONArray jsonarray = jsonobj.getJSONObject("result").getJSONArray("measures");
							boolean goin = false;
							for (int i = 0; i < jsonarray.length(); i++) {
								JSONObject oj = jsonarray.getJSONObject(i);
								HashMap<String,String> measuresMap = new HashMap<String,String>();
								measuresMap.put("measure",oj.getString("measure"));
								measuresMap.put("weight_num",oj.getString("weight_num"));
								measuresList.add(measuresMap);
								measuresString.add(oj.getString("measure"));
								// Matches by unit name against the measure passed in; if several
								// entries match, the last one sets the index and grams.
								if(measure.equals(oj.getString("measure"))){
									goin = true;
									measureIndex = i;
									m_weightnum = oj.getString("weight_num");
								}
							}
                            // With no match, the index points at the gram entry appended next,
                            // which sits at position length.
                            if(goin==false){
                            	measureIndex = jsonarray.length();
								m_weightnum = "1";
                            }
                            
                            // Grams are added last, so the server's units keep their own indexes
                            // and the list is never empty after a good reply.
                            HashMap<String,String> measuresMap = new HashMap<String,String>();
							measuresMap.put("measure", "克");
							measuresMap.put("weight_num", "1");
							measuresList.add(measuresMap);
                            measuresString.add("克");
                            
							createUnit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			});
		}
		
	}
	

	/**
	 * Builds the unit wheel from measuresString and the number wheel from either kgnum or the
	 * dwnum resource, then shows the first total.
	 */
	private void createUnit() {
		final WheelView measureWheel = (WheelView) findViewById(R.id.num_unit);
		measureWheel.TEXT_SIZE = 32;
		measureWheel.setVisibleItems(5);
		final String[] measures = new String[measuresString.size()];
		measuresString.toArray(measures);
		measureWheel.setAdapter(new ArrayWheelAdapter<String>(measures));
		
		
		List<String> kgnumString = new ArrayList<String>();
		// Values 1 to 1000, so each index equals value minus one.
		for (int i = 1; i < 1001; i++) {
			kgnumString.add(String.valueOf(i));
		}
		String[] kgnum = new String[kgnumString.size()];
		kgnumString.toArray(kgnum);
		final String[] dwnum= getResources().getStringArray(R.array.dwnum); 

		final WheelView numWheel = (WheelView) findViewById(R.id.num);
		numWheel.TEXT_SIZE = 32;
		numWheel.setVisibleItems(5);
		// Cyclic, so scrolling past 1000 wraps back to 1.
		numWheel.setCyclic(true);

	
        System.out.println("sumQingbi---=" + selfood_measure_num + "==" + m_weightnum+"==="+selfood_measure);
        System.out.println("sumQingbi2---=" + gramIndex + "==" + unitIndex+"==="+measureIndex);
		// On a unit change the number wheel swaps lists and returns to the position last used for
		// that kind of unit.
		measureWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
                System.out.println("dw---=" + oldValue + "==" + newValue);
				selfood_measure = measures[newValue];
				// measuresList and measures share order, so the same index gives the unit's
				// grams.
				m_weightnum = measuresList.get(newValue).get("weight_num").toString();
				
				// With only grams available the number wheel always shows gram values.
				if(measuresString.size()>1){
										
					if (selfood_measure.equals("克")||selfood_measure.equals("g")) {
						numWheel.setAdapter(new ArrayWheelAdapter<String>(kgnum));
						numWheel.setCurrentItem(gramIndex);
						System.out.println("sumQingbi0000---=" + gramIndex + "==" + unitIndex+"==="+measureIndex+"==="+selfood_measure);
					} else {
						numWheel.setAdapter(new ArrayWheelAdapter<String>(dwnum));
						numWheel.setCurrentItem(unitIndex);
						System.out.println("sumQingbi1111---=" + gramIndex + "==" + unitIndex+"==="+measureIndex+"==="+selfood_measure);
					}
				}else{
					System.out.println("sumQingbi2222---=" + gramIndex + "==" + unitIndex+"==="+measureIndex+"==="+selfood_measure);
					numWheel.setAdapter(new ArrayWheelAdapter<String>(kgnum));
					numWheel.setCurrentItem(gramIndex);
				}
				// The number wheel may already stand at that row and then stays silent, so its
				// number is read here.
				selfood_measure_num = numWheel.getAdapter().getItem(numWheel.getCurrentItem());
				// Stored after the number is read so the index stays in step with the selection.
				measureIndex = newValue;
				sumQingbi();
			}
		});
		// At index 0 the wheel already stands there, so the number wheel is set up directly below
		// rather than left to the listener.
		measureWheel.setCurrentItem(measureIndex);
		
		// Same choice of list and position as the listener, driven by the selfood_measure set in
		// onCreate or getFoodMeasure.
		if(measuresString.size()>1){
			if (selfood_measure.equals("克")||selfood_measure.equals("g")) {
				numWheel.setAdapter(new ArrayWheelAdapter<String>(kgnum));
				numWheel.setCurrentItem(gramIndex);
				System.out.println("sumQingbi0000---=" + gramIndex + "==" + unitIndex+"==="+measureIndex+"==="+selfood_measure);
			} else {
				numWheel.setAdapter(new ArrayWheelAdapter<String>(dwnum));
				numWheel.setCurrentItem(unitIndex);
				System.out.println("sumQingbi1111---=" + gramIndex + "==" + unitIndex+"==="+measureIndex+"==="+selfood_measure);
			}
		}else{
			System.out.println("sumQingbi2222---=" + gramIndex + "==" + unitIndex+"==="+measureIndex+"==="+selfood_measure);
			numWheel.setAdapter(new ArrayWheelAdapter<String>(kgnum));
			numWheel.setCurrentItem(gramIndex);
		}
		
		// Saves the new position in gramIndex or unitIndex, so each kind of unit keeps its own
		// last position, and takes the amount from the matching list.
		numWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				System.out.println("num---=" + oldValue + "==" + newValue);
				
				if(measuresString.size()>1){
					
					if (selfood_measure.equals("克")||selfood_measure.equals("g")) {
						gramIndex = newValue;
						selfood_measure_num = kgnum[newValue];
					} else {
						unitIndex = newValue;
						selfood_measure_num = dwnum[newValue];
					}
				}else{
					gramIndex = newValue;
					selfood_measure_num = kgnum[newValue];
				}
				
				
				sumQingbi();
				
			}
		});
		
		// Shows a total straight away, without waiting for any wheel event.
		sumQingbi();
	}
	

	/**
	 * Total equals amount times grams per unit divided by 100, times the per-100-gram value,
	 * rounded: 2 units of 50 grams at 80 gives 80, shown as "=80" followed by unitstr.
	 */
	private void sumQingbi() {
		System.out.println("sumQingbi===---=" + selfood_measure_num + "==" + m_weightnum+"===="+curSum_coin);
		int bfb = 0;
		// curSum_coin is the value per 100 grams
		bfb = (int) Math.round((Float.parseFloat(selfood_measure_num) * Float.parseFloat(m_weightnum) / 100.0)*curSum_coin);
		textv_calory.setText("=" + bfb + unitstr);
		sumqingbi2();
	}
	
	
	/**
	 * Gram, ml or empty units show the amount with the gram label; other units also add their
	 * truncated gram weight, so 2 of a 35-gram unit shows 70 grams.
	 */
	private void sumqingbi2() {
		if(selfood_measure.length()==0||selfood_measure.equals("g")||selfood_measure.equals("ml")||selfood_measure.equals("克")){
			edit_text_weight.setText(selfood_measure_num+"克");
			
		}else{
			edit_text_weight.setText(selfood_measure_num + selfood_measure
					+ "(约"
					+ (int) (Float.parseFloat(selfood_measure_num) * Float
							.parseFloat(m_weightnum)) + "克" + ")");
			
		}
		
	}

}
