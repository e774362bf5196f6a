/*
 * Lets the user pick a birthday and upload it. onCreate reads the cached yyyyMMdd string from the
 * user_info preferences into the birthday field and shows it with dots. The picker dialog, built
 * lazily by dpd_init, opens at that date and writes the chosen date back into the field.
 * putNetDate sends the field as encrypted JSON in a PUT. Only on a success status does it cache
 * the birthday with the daily calorie and coin figures from the reply and close the screen.
 */
package com.renralin.myself;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.utils.AesUtil;
import com.renralin.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 设置生日
 */
public class SetBirthdayActivity extends Activity {
	/**
	 * Same object as this; kept so the anonymous listeners and HTTP callbacks can reach the
	 * activity for preferences and alerts.
	 */
	private Context context = SetBirthdayActivity.this;
	/**
	 * Created on the first tap of the birthday button and then reused, so later opens show the
	 * dialog's last selection rather than re-reading birthday.
	 */
	private DatePickerDialog dpd = null;
	private Button btn_birthday;
	private EditText edit_birthday;
	/**
	 * Either empty or an eight-digit yyyyMMdd string; onCreate and dpd_init slice it at offsets
	 * 0-4, 4-6 and 6-8, and putNetDate sends it as is, so an unchanged empty value is uploaded as
	 * an empty string.
	 */
	private String birthday = "";
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_birthday);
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

		btn_birthday = (Button) findViewById(R.id.btn_birthday);
		btn_birthday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 初始化日历选取控件
				if (dpd == null) {
					dpd_init();
				}
				dpd.show();
				Log.d("test", "display date picker dialog.");
			}
		});
		// 显示已保存的生日
		SharedPreferences userInfo = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		birthday = userInfo.getString("birthday", "");
		// Example: a cached "19900215" shows as "1990.02.15"; an empty cache leaves the layout's
		// own button text.
		if (birthday.length() > 0) {
			btn_birthday.setText(new StringBuilder().append(birthday.substring(0, 4)).append(".")
					.append(birthday.substring(4, 6)).append(".").append(birthday.substring(6, 8)));
		}
	}

	/** 生日配置 **/
	private void putNetDate() {
		// A new dialog replaces the field on every save tap; the callbacks dismiss whichever one
		// is current.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在上传信息...");
		progressDialog.show();
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object().key("user_id").value(QingbiRestClient.getMyUserId(this))
					.key("birthday").value(birthday).endObject().toString();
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
		QingbiRestClient.put("/setting/birthday?", liparam, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The body is encrypted reply text and is decrypted before JSON parsing; any
				// failure in decrypting, parsing or reading a key lands in the catch below with
				// the same alert as a non-success status.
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
						// Three separate commits run in order, and the birthday is committed
						// before day_calory and day_coin are read, so a reply missing either key
						// still leaves the new birthday cached while the failure alert shows.
						userInfo.edit()
								.putString("birthday",birthday)
								.commit();
						userInfo.edit()
								.putString("myCalory",obj.getString("day_calory"))
								.commit();
						userInfo.edit()
								.putString("myCoin",obj.getString("day_coin"))
						.commit();
						// Reached only after all three values are committed.
						finish();
					} else {
						QingbiCommon.showAlerDialog(context, "添加失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context, "添加失败");
				}
			}
			// Nothing is cached on a failed request, and the screen stays open with the chosen
			// date so the save can be retried.
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				QingbiCommon.showAlerDialog(context, "网络超时");
			}
		});
	}

	/**
	 * Builds the picker from the current birthday field, falling back to 1 January 1980 when it is
	 * empty.
	 */
	private void dpd_init() {
		OnDateSetListener dateSetListener = new OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// This unpadded text, e.g. "1990.3.5", is replaced below by the zero-padded form.
				btn_birthday.setText(new StringBuilder().append(year).append(".").append(monthOfYear + 1).append(".")
						.append(dayOfMonth));
				dpd.setTitle("选择生日");
				dpd.dismiss();
				Calendar cal = Calendar.getInstance();
				// Calendar months are zero-based like the picker's, so monthOfYear passes straight
				// through; the time of day left from getInstance is dropped by the date-only
				// formats.
				cal.set(year, monthOfYear, dayOfMonth);
				Date date = cal.getTime();
				// Example: picking 5 March 1990 stores "19900305" and shows "1990.03.05".
				birthday = DateUtils.getStringFromDate(date, "yyyyMMdd");
				btn_birthday.setText(DateUtils.getStringFromDate(date, "yyyy.MM.dd"));
			}
		};
		String newbirthday = birthday;
		if (newbirthday.length() < 1) {
			newbirthday = "19800101";
		}
		int myYear = Integer.parseInt(newbirthday.substring(0, 4));
		int myMonth = Integer.parseInt(newbirthday.substring(4, 6));
		int myDay = Integer.parseInt(newbirthday.substring(6, 8));
		// The picker takes a zero-based month, hence myMonth - 1: "19900215" opens at year 1990,
		// month index 1, day 15.
		dpd = new DatePickerDialog(this, dateSetListener, myYear, myMonth - 1, myDay);
		dpd.setTitle("选择生日");
	}

}
