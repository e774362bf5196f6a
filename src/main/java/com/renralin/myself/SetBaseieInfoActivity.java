/*
 * Settings screen where the user views and changes sex, lactation status, assisted-food status,
 * height, initial weight and birthday. Each time the screen resumes it fetches the user record
 * from the server, stores it in the "user_info" SharedPreferences, and redraws every row from
 * those preferences. The three toggle buttons work the same way. A click flips the matching int
 * field, then a PUT sends the new value. On success the value is persisted and the icons are
 * redrawn. On a non-success status or any error, the field is flipped back. Height, initial weight
 * and birthday rows open separate activities; their results appear only through the refresh in
 * onResume.
 */
package com.renralin.myself;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.utils.AesUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SetBaseieInfoActivity extends Activity {
	/**
	 * Buttons for sex, lactation and assisted food; their background drawable shows the current
	 * state.
	 */
	ImageButton imgbtn_nannv,imgbtn_br_noyes,imgbtn_fs_noyes;
	ImageView imgView0501;
	/**
	 * Rows for the lactation and assisted-food settings, shown or hidden depending on sex and
	 * lactation state.
	 */
	RelativeLayout layout_br,layout_fs;
	TextView textv_height,textv_curweight,textv_initweight,textv_birthday;
	
	private ProgressDialog progressDialog;	
	private ScrollView sv;
	/**
	 * -1 until initUserInfo overwrites it with the stored value, or 0 when nothing is stored.
	 */
	private float heightCm=-1;
	private float curWeightKg=-1;
	private float initWeightKg=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_baseie_info);
		
		ImageButton imgbtn_top_left=(ImageButton)findViewById(R.id.imgbtn_top_left);
		// Back button: closes this screen without saving anything.
		imgbtn_top_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		sv=(ScrollView) findViewById(R.id.sv);
		layout_br=(RelativeLayout) findViewById(R.id.layout_br);
		layout_fs=(RelativeLayout) findViewById(R.id.layout_fs);
		
		textv_height=(TextView) findViewById(R.id.textv_height);
		textv_curweight=(TextView) findViewById(R.id.textv_curweight);
		textv_initweight=(TextView) findViewById(R.id.textv_initweight);
		textv_birthday=(TextView) findViewById(R.id.textv_birthday);
		
		
		imgView0501=(ImageView)findViewById(R.id.imgView0501);
		//性别
		imgbtn_nannv=(ImageButton)findViewById(R.id.imgbtn_nannv);
		// The sex toggle treats 1 as one value and anything else as the other. A click sets 2 when
		// the current value is 1, and 1 otherwise, so an unset 0 becomes 1.
		imgbtn_nannv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (sexid==1) {
					sexid=2;
					
				} else {
					sexid=1;
					
				}
				// The field is flipped before the request is sent, because putNetSexDate
				// serializes the current sexid; the response handler restores it on failure.
				putNetSexDate();
				sv.smoothScrollTo(0, 0);
			}
		});
		
		//是否哺乳期
		imgbtn_br_noyes=(ImageButton) findViewById(R.id.imgbtn_br_yesno);
		// Lactation toggle: brid alternates between 1 and 0, sent by putNetBuruDate.
		imgbtn_br_noyes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (brid==1) {
					brid=0;
					
				} else {
					brid=1;
					
				}
				putNetBuruDate();
				sv.smoothScrollTo(0, 0);
			}
		});
		//辅食
		imgbtn_fs_noyes=(ImageButton) findViewById(R.id.imgbtn_fs_noyes);
		// Assisted-food toggle: fsid alternates between 1 and 0, sent by putNetFushiDate.
		imgbtn_fs_noyes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (fsid==1) {
					fsid=0;
					
				} else {
					fsid=1;
					
				}
				putNetFushiDate();
				sv.smoothScrollTo(0, 0);
			}
		});
		
		//身高
		RelativeLayout layout_height=(RelativeLayout) findViewById(R.id.layout_01);
		layout_height.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The sub-screen saves on its own. When it closes, onResume here runs again and
				// refetches, so the new value appears.
				Intent intent=new Intent(context, SetMyHeightActivity.class);
				startActivity(intent);
			}
		});
		
		//初始体重
		RelativeLayout layout_initWeight=(RelativeLayout) findViewById(R.id.layout_03);
		layout_initWeight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, SetMyInitWeightActivity.class);
				startActivity(intent);
			}
		});
		
		//生日
		RelativeLayout layout_birthday=(RelativeLayout) findViewById(R.id.layout_04);
		layout_birthday.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, SetBirthdayActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Field initializers run before onCreate, whatever their textual position, so the listeners
	 * above already see this context and these defaults.
	 */
	private Context context=this;
	/**
	 * Defaults until initUserInfo loads stored values; 1 selects the alternate sex icon and hides
	 * the lactation and assisted-food rows.
	 */
	private int sexid=2;
	private int brid=0;
	private int fsid=0;
	private String birthday="";
	//更新界面
	private void initUserInfo() {
		// Reads back what saveinfoToPreferences or the toggle handlers wrote. Every value is
		// stored as a String and parsed here.
		SharedPreferences userInfo=getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String heightstr=userInfo.getString("height", "0");
		String weight_cur=userInfo.getString("weight_cur", "0");
		String weight_init=userInfo.getString("weight_init", "0");
		// An empty string would make Float.valueOf throw NumberFormatException, so it is replaced
		// with "0" first. A missing key already defaults to "0".
		if (heightstr.length()<=0) {
			heightstr="0";
		}
		heightCm=Float.valueOf(heightstr);
		if (weight_cur.length()<=0) {
			weight_cur="0";
		}
		curWeightKg=Float.valueOf(weight_cur);
		if (weight_init.length()<=0) {
			weight_init="0";
		}
		initWeightKg=Float.valueOf(weight_init);
		
		// Unlike the two flags below, this parse has no fallback; a non-numeric "sex" value throws
		// out of initUserInfo.
		sexid=Integer.valueOf(userInfo.getString("sex", "0"));
		birthday=userInfo.getString("birthday", "");
		
		// A malformed lactation or assisted-food value falls back to 0, the "no" state.
		try {
			brid=Integer.valueOf(userInfo.getString("is_lactation","0"));
		} catch (Exception e) {
			brid=0;
		}
		
		try {
			fsid=Integer.valueOf(userInfo.getString("has_assist_food","0"));
		} catch (Exception e) {
			fsid=0;
		}
		
		
		// String.valueOf on a float always prints a decimal part, so a stored "170" displays as
		// "170.0厘米".
		textv_height.setText(new StringBuilder(String.valueOf(heightCm)).append("厘米").toString());
		textv_curweight.setText(new StringBuilder(String.valueOf(curWeightKg)).append("公斤").toString());
		textv_initweight.setText(new StringBuilder(String.valueOf(initWeightKg)).append("公斤").toString());
		// Assumes a yyyyMMdd string, for example "19900512" becomes "1990.05.12". An empty
		// birthday leaves the label's previous text unchanged.
		if (birthday.length()>0) {
			textv_birthday.setText(new StringBuilder(birthday.substring(0, 4)).append(".").append(birthday.substring(4, 6)).append(".").append(birthday.substring(6, 8)).toString());
		}
		
		// Order matters here. setimg01 may zero brid and fsid for sex 1 before brsetImg01 and
		// fssetImg01 draw those flags.
		setimg01();
		brsetImg01();
		fssetImg01();
		sv.smoothScrollTo(0, 0);
	}
	
	//上传性别
	private void putNetSexDate() {
		//构造界面进度框
		progressDialog = new ProgressDialog(SetBaseieInfoActivity.this);
		// The dialog goes into the shared progressDialog field. Whichever request's callback runs
		// first dismisses the most recently created dialog.
		progressDialog.setMessage("正在上传信息...");		
		progressDialog.show();
		
		String realJsonValue = null;
		try {
			// Payload is {"user_id": ..., "sex": n}. It is passed through AesUtil.encrypt and sent
			// as the single form parameter "data".
			realJsonValue = new JSONStringer().object()
					.key("user_id").value(QingbiRestClient.getMyUserId(SetBaseieInfoActivity.this))
					.key("sex").value(sexid)
					.endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}				
		System.out.println("realJsonValue="+realJsonValue);
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data",AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}		
		// Runs asynchronously; the handler callbacks below update fields and views after the
		// response arrives.
		QingbiRestClient.put("/setting/sex?", liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				String response = new String(responseBody);		
				try {				
					// The response body is expected to be encoded the same way as the request.
					// Decrypt or parse failures fall to the catch block and are treated like a
					// rejected change.
					String responseString = AesUtil.decrypt(response);
					System.out.println("response="+response);
					System.out.println("responseString="+responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					String status = jsonobj.getString("status");
					
					// Only the literal status "success" counts. Any other value reverts the toggle
					// through setimg02.
					if (status.equals("success")) {
						JSONObject obj = jsonobj.getJSONObject("data");

						SharedPreferences userInfo=context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
						// Each edit().commit() is a separate synchronous write. The server's
						// recomputed daily calorie and coin values are stored alongside the new
						// sex.
						userInfo.edit().putString("sex", Integer.valueOf(sexid).toString()).commit();
						userInfo.edit().putString("myCalory", obj.getString("day_calory")).commit();
						userInfo.edit().putString("myCoin", obj.getString("day_coin")).commit();
						// Redraws from the confirmed sexid. For sex 1 this also zeroes brid and
						// fsid locally and hides their rows, without sending those changes to the
						// server.
						setimg01();
					}else {
						// Flips sexid back to its value before the click and redraws the sex
						// icons.
						setimg02();
						QingbiCommon.showAlerDialog(context, "修改失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					setimg02();
					QingbiCommon.showAlerDialog(context, "修改失败");
				}				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				setimg02();
				QingbiCommon.showAlerDialog(context, "网络超时");
			}
		});
	}
	//设置性别button图标
	private void setimg01() {
		// Chooses the icon pair from sexid. 1 gets the alternate pair and hides both dependent
		// rows. Any other value shows the lactation row, while the assisted-food row stays as
		// brsetImg01 last left it.
		int rid=R.drawable.new_set_nv;
		int rid2=R.drawable.new_set_0402;
		if (sexid==1) {
			rid=R.drawable.new_set_nan;
			rid2=R.drawable.new_set_04;
			layout_br.setVisibility(View.GONE);
			layout_fs.setVisibility(View.GONE);
			brid=0;
			fsid=0;
			// Redraws the lactation icon and hides the assisted-food row to match the zeroed
			// flags.
			brsetImg01();
		} else {
			layout_br.setVisibility(View.VISIBLE);
		}
		imgbtn_nannv.setBackgroundResource(rid);
		imgView0501.setImageResource(rid2);
	}
	
	//设置性别button图标
	private void setimg02() {
		// Revert helper for a failed sex change. The icons are picked for the restored value: old
		// 1 becomes 2 with the default pair, otherwise it becomes 1 with the alternate pair. Row
		// visibility is not touched.
		int rid=R.drawable.new_set_nv;
		int rid2=R.drawable.new_set_0402;
		if (sexid==1) {
			sexid=2;
		} else {
			sexid=1;
			rid=R.drawable.new_set_nan;
			rid2=R.drawable.new_set_04;
		}

		imgbtn_nannv.setBackgroundResource(rid);
		imgView0501.setImageResource(rid2);
	}	
	
	//上传哺乳状态
	private void putNetBuruDate() {
		//构造界面进度框
		progressDialog = new ProgressDialog(SetBaseieInfoActivity.this);
		progressDialog.setMessage("正在请求网络...");		
		progressDialog.show();
		
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object()
					.key("user_id").value(QingbiRestClient.getMyUserId(SetBaseieInfoActivity.this))
					.key("is_lactation").value(brid)
					.endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}	
		System.out.println("realJsonValue="+realJsonValue);
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data",AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}		
		// Same request/response pattern as the sex upload, with key "is_lactation" and this
		// endpoint.
		QingbiRestClient.put("/setting/lactation?", liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				String response = new String(responseBody);		
				try {				
					String responseString = AesUtil.decrypt(response);
					System.out.println("response="+response);
					System.out.println("responseString="+responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					String status = jsonobj.getString("status");
					
					if (status.equals("success")) {
						JSONObject obj = jsonobj.getJSONObject("data");

						SharedPreferences userInfo=context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
						// Persists the confirmed lactation flag; the returned day_calory and
						// day_coin replace the stored ones.
						userInfo.edit().putString("is_lactation", Integer.valueOf(brid).toString()).commit();
						userInfo.edit().putString("myCalory", obj.getString("day_calory")).commit();
						userInfo.edit().putString("myCoin", obj.getString("day_coin")).commit();
						brsetImg01();
					}else {	
						// Reverts brid to its pre-click value and restores the matching icons and
						// assisted-food row visibility.
						brsetImg02();
						QingbiCommon.showAlerDialog(context, "修改失败");
					}
				} catch (Exception e) {
					e.printStackTrace();	
					brsetImg02();
					QingbiCommon.showAlerDialog(context, "修改失败");
				}				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				brsetImg02();
				QingbiCommon.showAlerDialog(context, "网络超时");
			}
		});
	}
	
	//设置哺乳button图标
	private void brsetImg01() {
		// Draws the lactation icon. Assisted food is offered only while lactating; turning
		// lactation off also clears fsid locally and hides that row.
		int rid=R.drawable.new_set_no;
		if (brid==1) {
			rid=R.drawable.new_set_yes;
			layout_fs.setVisibility(View.VISIBLE);
		} else {
			fsid=0;
			imgbtn_fs_noyes.setBackgroundResource(R.drawable.new_set_no);
			layout_fs.setVisibility(View.GONE);
		}
		imgbtn_br_noyes.setBackgroundResource(rid);
	}
	
	//设置哺乳button图标
	private void brsetImg02() {
		int rid=R.drawable.new_set_no;
		// The assisted-food icon is computed from fsid before the revert, so it matches the value
		// the user last saw.
		int rid2=fsid==1?R.drawable.new_set_yes:R.drawable.new_set_no;
		// Example: a click set brid from 0 to 1 and the request failed. This branch sets brid back
		// to 0, hides the assisted-food row and shows the "no" icon.
		if (brid==1) {
			brid=0;
			layout_fs.setVisibility(View.GONE);
		} else {
			brid=1;
			layout_fs.setVisibility(View.VISIBLE);
			rid=R.drawable.new_set_yes;
		}

		imgbtn_br_noyes.setBackgroundResource(rid);
		imgbtn_fs_noyes.setBackgroundResource(rid2);
	}
	
	//上传辅食状态
	private void putNetFushiDate() {
		//构造界面进度框
		progressDialog = new ProgressDialog(SetBaseieInfoActivity.this);
		progressDialog.setMessage("正在请求网络...");		
		progressDialog.show();
		
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object()
					.key("user_id").value(QingbiRestClient.getMyUserId(this))
					.key("has_assist_food").value(fsid)
					.endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		System.out.println("realJsonValue="+realJsonValue);
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data",AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}		
		// Same pattern again, with key "has_assist_food" sent to the assisted-food endpoint.
		QingbiRestClient.put("/setting/assistfood?", liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				String response = new String(responseBody);		
				try {				
					String responseString = AesUtil.decrypt(response);
					System.out.println("response="+response);
					System.out.println("responseString="+responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					String status = jsonobj.getString("status");
					
					if (status.equals("success")) {
						JSONObject obj = jsonobj.getJSONObject("data");

						SharedPreferences userInfo=context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
						userInfo.edit().putString("has_assist_food", Integer.valueOf(fsid).toString()).commit();
						userInfo.edit().putString("myCalory", obj.getString("day_calory")).commit();
						userInfo.edit().putString("myCoin", obj.getString("day_coin")).commit();
						// Redraws only the assisted-food icon; row visibility stays under the
						// control of the lactation state.
						fssetImg01();
					}else {	
						// Flips fsid back and redraws its icon.
						fssetImg02();
						QingbiCommon.showAlerDialog(context, "修改失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					fssetImg02();
					QingbiCommon.showAlerDialog(context, "修改失败");
				}				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				fssetImg02();
				QingbiCommon.showAlerDialog(context, "网络超时");
			}
		});
	}
	
	//设置辅食button图标
	private void fssetImg01() {
		int rid=R.drawable.new_set_no;
		if (fsid==1) {
			rid=R.drawable.new_set_yes;
		} 
		imgbtn_fs_noyes.setBackgroundResource(rid);
	}
	
	//设置辅食button图标
	private void fssetImg02() {
		// Inverse of the last click: 1 becomes 0 and any other value becomes 1, with the icon
		// matching the restored value.
		int rid=R.drawable.new_set_no;
		if (fsid==1) {
			fsid=0;
		} else {
			fsid=1;
			rid=R.drawable.new_set_yes;
		}
		imgbtn_fs_noyes.setBackgroundResource(rid);
	}
	
	//获取用户信息
	private void getUserInfoPostNetDate() {
		//构造界面进度框
		progressDialog = new ProgressDialog(this);
		// Only the user id is sent; the full profile comes back in "data".
		progressDialog.setMessage("正在请求网络...");		
		progressDialog.show();
		
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object()
					.key("user_id").value(QingbiRestClient.getMyUserId(this))
					.endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}	
		
		System.out.println("realJsonValue="+realJsonValue);
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data",AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// Uses GET, unlike the three setting uploads, with the encrypted payload in the same
		// "data" parameter.
		QingbiRestClient.get("/user/info?", liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
			
				String response = new String(responseBody);		
				try {				
					String responseString = AesUtil.decrypt(response);
					System.out.println("response="+response);
					System.out.println("responseString="+responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					String status = jsonobj.getString("status");
					
					if (status.equals("success")) {
						JSONObject obj = jsonobj.getJSONObject("data");
						// Writes the profile into the "user_info" preferences that initUserInfo
						// reads next.
						QingbiCommon.saveinfoToPreferences(context, obj);//保存信息
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even when the status is not "success" or parsing failed, so the screen
				// still shows whatever was stored before.
				initUserInfo();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				// Network failure: the screen is filled from previously stored preferences.
				initUserInfo();
			}
		});		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume, including returns from the height, initial-weight and
		// birthday screens, so their saved changes appear here.
		getUserInfoPostNetDate();
		
		// Starts page-duration tracking under this page name; onPause ends it with the same name
		// so the pair matches.
		StatService.onPageStart(this, "我的-基本信息页");//百度流量统计
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "我的-基本信息页");//百度流量统计
	}
}
