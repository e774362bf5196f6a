/*
 * Chooses the calorie unit as one of two codes and uploads it. onCreate reads the current code
 * through QingbiCommon.getCalorictype into ctype and highlights the matching button. Each of the
 * two buttons highlights itself, clears the other and overwrites ctype, and the top-right button
 * sends ctype as encrypted JSON in a PUT. On a success reply the code returned in the reply's data
 * object is cached as caloric_type and the screen closes.
 */
package com.renralin.myself;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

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

/**
 * 设置热量单位
 */
public class SetRldwActivity extends Activity {
	private Context context = SetRldwActivity.this;
	private Button btn_01;
	private Button btn_02;
	private ProgressDialog progressDialog;

	/**
	 * Holds the code to send: 2 for btn_01, 1 for btn_02, or whatever getCalorictype returned
	 * until a button is tapped.
	 */
	private int ctype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_rldw);
		Button btn_top_left = (Button) findViewById(R.id.btn_top_left);
		btn_top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button btn_top_right = (Button) findViewById(R.id.btn_top_right);
		btn_top_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				putNetDate(ctype);
			}
		});

		ctype = QingbiCommon.getCalorictype(context);
		btn_01 = (Button) findViewById(R.id.btn_01);
		// If the stored code is neither 1 nor 2, neither button is highlighted, and saving without
		// a tap sends that code unchanged.
		btn_01.setSelected(ctype==2 ? true : false);
		btn_01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each handler selects its own button and clears the other, so exactly one is
				// highlighted after any tap.
				btn_01.setSelected(true);
				btn_02.setSelected(false);
				ctype = 2;
			}
		});

		btn_02 = (Button) findViewById(R.id.btn_02);
		btn_02.setSelected(ctype==1 ? true : false);
		btn_02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn_02.setSelected(true);
				btn_01.setSelected(false);
				ctype = 1;
			}
		});
		
		// When opened with gointype "reg", the top-left close button is hidden, leaving only the
		// save action in the top bar.
		String gointype = getIntent().getStringExtra("gointype");
		if (gointype.equals("reg"))
		{
			btn_top_left.setVisibility(View.GONE);
		}
	}

	/** 热量单位配置 **/
	private void putNetDate(int caloricType) {
		String realJsonValue = null;
		try {
			// caloric_type goes in as a JSON number, unlike the string values sent by the height,
			// weight and birthday screens.
			realJsonValue = new JSONStringer().object().key("user_id").value(QingbiRestClient.getMyUserId(this))
					.key("caloric_type").value(caloricType).endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		System.out.println("realJsonValue=" + realJsonValue);
		RequestParams liparam = null;
		try {
			/** 创建实例 **/
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		/** 调用接口 **/
		QingbiRestClient.put("/user/caloric_type?", liparam, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				String response = new String(responseBody);
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response=" + response);
					System.out.println("responseString=" + responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					if (jsonobj.getString("status").equals("success")) {
						JSONObject obj = jsonobj.getJSONObject("data");
						//填写本地缓存
						SharedPreferences userInfo = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
						// The cached value is the caloric_type the server returns, read as a
						// string, not the local ctype; a reply without it throws into the catch
						// and nothing is saved.
						userInfo.edit()
								.putString("caloric_type",obj.getString("caloric_type"))
								.commit();

						finish();
					} else {
						QingbiCommon.showAlerDialog(context, "设置失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context, "设置失败");
				}
			}
			// On failure the screen stays open with the current selection, so the save can be
			// retried.
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				QingbiCommon.showAlerDialog(context, "网络超时");
			}
		});
	}

}
