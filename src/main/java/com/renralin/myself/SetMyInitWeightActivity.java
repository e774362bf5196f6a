/*
 * Edits the user's starting weight and uploads it. onCreate fills the field from the weight_init
 * value in user_info. putNetDate checks that the text parses as a float, then sends it under the
 * key weight as encrypted JSON in a PUT. On a success reply it caches the text as weight_init and
 * closes; unlike the height screen, the reply's data object is not read.
 */
package com.renralin.myself;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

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
 * 设置体重
 */
public class SetMyInitWeightActivity extends Activity {
	private Context context = SetMyInitWeightActivity.this;
	private ProgressDialog progressDialog;
	private EditText edit_weight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_my_init_weight);
		Button btn_top_left = (Button) findViewById(R.id.btn_top_left);
		btn_top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button btn_top_right = (Button) findViewById(R.id.btn_top_right);
		btn_top_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				putNetDate();
			}
		});

		edit_weight = (EditText) findViewById(R.id.edit_text_weight);
		// 使用电话键盘输入数字
		edit_weight.setInputType(InputType.TYPE_CLASS_PHONE);
		SharedPreferences userInfo = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Defaults to "0" when unset; Float.toString always shows a decimal part, so "0" appears
		// as "0.0" and "65" as "65.0".
		String weight_init = userInfo.getString("weight_init", "0");
		Float keepWeight = Float.valueOf(weight_init);
		edit_weight.setText(keepWeight.toString());
		edit_weight.setSelection(keepWeight.toString().length()); // 设置输入框光标位置
	}

	/** 体重配置 **/
	private void putNetDate() {
		// The cached weight is read back with Float.valueOf, so only such a number is sent.
		try {
			// Empty text also throws and is rejected. Forms Float.valueOf accepts, such as "65."
			// or "1e2", pass and are sent and cached as typed.
			Float.valueOf(edit_weight.getText().toString());
		} catch (NumberFormatException e) {
			QingbiCommon.showAlerDialog(context, "请输入正确的体重");
			return;
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在上传信息...");
		// A fresh dialog is made on each save tap, and the callbacks below dismiss it.
		progressDialog.show();
		String realJsonValue = null;
		try {
			// The server key is weight while the local cache key is weight_init; the text is sent
			// as a JSON string.
			realJsonValue = new JSONStringer().object().key("user_id").value(QingbiRestClient.getMyUserId(this))
					.key("weight").value(edit_weight.getText().toString()).endObject().toString();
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
		QingbiRestClient.put("/setting/weight?", liparam, new AsyncHttpResponseHandler() {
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
						// 填写本地缓存
						SharedPreferences userInfo = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
						// Only the weight is committed here, and the screen closes right after the
						// commit.
						userInfo.edit()
								.putString("weight_init",edit_weight.getText().toString())
								.commit();
						finish();
					} else {
						QingbiCommon.showAlerDialog(context, "添加失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context, "添加失败");
				}
			}
			// Nothing is cached on failure, and the typed weight stays in the field for a retry.
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				QingbiCommon.showAlerDialog(context, "网络超时");
			}
		});

	}

}
