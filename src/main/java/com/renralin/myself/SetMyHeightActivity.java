/*
 * Edits the user's height and uploads it. onCreate fills the number field from the cached height
 * in user_info. The top-right button runs putNetDate, which checks that the text is an integer and
 * sends it with the user id as encrypted JSON in a PUT. On a success reply it caches the height
 * plus the daily calorie and coin figures, then closes; the top-left button closes without saving.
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
 * 设置身高
 */
public class SetMyHeightActivity extends Activity {
	/**
	 * Same object as this; used by the callbacks for preferences and alerts.
	 */
	private Context context = SetMyHeightActivity.this;
	private EditText edit_height;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_my_height);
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

		edit_height = (EditText) findViewById(R.id.edit_text_height);
		edit_height.setInputType(InputType.TYPE_CLASS_NUMBER);
		SharedPreferences userInfo = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// A missing key defaults to "0"; Integer.valueOf throws on a cached value that is not an
		// integer, so putNetDate only uploads and caches text that parses. The round trip
		// normalises the text, e.g. "0170" shows as "170".
		String height = userInfo.getString("height", "0");
		Integer keepHeight = Integer.valueOf(height);
		edit_height.setText(keepHeight.toString());
		edit_height.setSelection(keepHeight.toString().length()); // 设置输入框光标位置
	}

	/** 身高配置 **/
	private void putNetDate() {
		// The cached height is read back with Integer.valueOf, so only such a number is sent.
		try {
			// An empty field also throws here and is rejected with the alert.
			Integer.valueOf(edit_height.getText().toString());
		} catch (NumberFormatException e) {
			QingbiCommon.showAlerDialog(context, "请输入正确的身高");
			return;
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在上传信息...");
		// Outside taps cannot dismiss it; the callbacks below do.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		String realJsonValue = null;
		try {
			// The raw field text goes in as a JSON string, not a number, so "0170" is sent as
			// typed even though it passed the check.
			realJsonValue = new JSONStringer().object().key("user_id").value(QingbiRestClient.getMyUserId(this))
					.key("height").value(edit_height.getText().toString()).endObject().toString();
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
		QingbiRestClient.put("/setting/height?", liparam, new AsyncHttpResponseHandler() {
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
						// 填写本地缓存
						SharedPreferences userInfo = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
						// Three separate commits, and the height is saved before day_calory and
						// day_coin are read, so a reply missing either still leaves the new height
						// cached while the failure alert shows.
						userInfo.edit()
								.putString("height",edit_height.getText().toString())
								.commit();
						userInfo.edit()
								.putString("myCalory",obj.getString("day_calory"))
								.commit();
						userInfo.edit()
								.putString("myCoin",obj.getString("day_coin"))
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
			// Nothing is cached on a failed request, and the field keeps the typed value for
			// another try.
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				QingbiCommon.showAlerDialog(context, "网络超时");
			}
		});

	}

}
