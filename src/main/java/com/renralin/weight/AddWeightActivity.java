/*
 * Manual entry form for one day's body measurements: weight, total fat, muscle, BMI, water,
 * physical age and visceral fat. The "type" extra picks the mode. "modify" prefills the fields
 * from the extras and locks the date; any other value starts on today's date. weightday holds the
 * record date as yyyyMMdd. It is set in onCreate, changed by the date picker and sent on submit.
 * Submitting checks the weight, AES-encrypts the fields as JSON, posts them, and on a "success"
 * reply stores the returned current weight and closes the screen.
 */
package com.renralin.weight;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baidu.mobstat.StatService;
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
 * 添加体重--手动
 * 
 */
public class AddWeightActivity extends Activity {

	private Context context = this;
	private ProgressDialog progressDialog;
	/**
	 * Created on the first tap of the date button and reused afterwards, so its starting date is
	 * weightday at that first tap.
	 */
	private DatePickerDialog dpd = null;
	private EditText edit_weight;
	private EditText edit_zfat;
	private EditText edit_jrl;
	private EditText edit_bmi;
	private EditText edit_water;
	private EditText edit_age;
	private EditText edit_nfat;
	private EditText edit_date;
	/**
	 * Must hold at least eight characters in yyyyMMdd form before dpd_init runs, because the date
	 * is parsed from fixed substrings.
	 */
	private String weightday = "";// 记录日期

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_weight);

		Button btn_top_left = (Button) findViewById(R.id.btn_top_left);
		btn_top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		Button btn_top_right = (Button) findViewById(R.id.btn_top_right);
		btn_top_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addKpiNetDate();

			}
		});
		final Button btn_weightday = (Button) findViewById(R.id.btn_weightday);
		btn_weightday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dpd == null) {
					dpd_init();
				}
				dpd.show();
				Log.d("test", "display date picker dialog.");

			}
		});

		edit_date = (EditText) findViewById(R.id.edit_date);
		// Disabled so the date can only change through the picker, keeping the shown text and
		// weightday in step.
		edit_date.setEnabled(false);
		edit_weight = (EditText) findViewById(R.id.edit_weight);
		edit_zfat = (EditText) findViewById(R.id.edit_zfat);
		edit_jrl = (EditText) findViewById(R.id.edit_jrl);
		edit_bmi = (EditText) findViewById(R.id.edit_bmi);
		edit_water = (EditText) findViewById(R.id.edit_water);
		edit_age = (EditText) findViewById(R.id.edit_age);
		edit_nfat = (EditText) findViewById(R.id.edit_nfat);
		// When the keyboard's Done action is pressed on the last field, the soft keyboard is
		// hidden and the event is consumed; other actions return false and get default handling.
		edit_nfat.setOnEditorActionListener(new OnEditorActionListener() {
			// Called when the action is pressed
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;

				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// to hide keyboard
					InputMethodManager imm = (InputMethodManager) edit_nfat
							.getContext().getSystemService(
									Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(AddWeightActivity.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					handled = true;
				}
				return handled;
			}
		});
		// 年龄只能输入数字
		edit_age.setInputType(InputType.TYPE_CLASS_NUMBER);
		// 内脂只能输入数字
		edit_nfat.setInputType(InputType.TYPE_CLASS_NUMBER);

		Intent intent = getIntent();
		// The caller must supply "type"; in "modify" mode "weight_day" must also be a yyyyMMdd
		// string, since it is cut into year, month and day.
		String type = intent.getStringExtra("type");
		weightday = intent.getStringExtra("weight_day");
		if (type.equals("modify")) {
			// Turns yyyyMMdd into the yyyy.MM.dd display form by slicing characters 0–4, 4–6 and
			// 6–8.
			edit_date.setText(weightday.substring(0, 4) + "." + weightday.substring(4, 6) + "." + weightday.substring(6, 8));
			// In modify mode the record's date cannot be changed; only its values can.
			btn_weightday.setEnabled(false);
			edit_weight.setText(intent.getStringExtra("weight_num"));
			edit_zfat.setText(intent.getStringExtra("total_fat_num"));
			edit_jrl.setText(intent.getStringExtra("muscle_num"));
			edit_bmi.setText(intent.getStringExtra("bmi"));
			edit_water.setText(intent.getStringExtra("water_num"));
			edit_age.setText(intent.getStringExtra("physical_age"));
			edit_nfat.setText(intent.getStringExtra("inner_fat_num"));

		} else {
			// In add mode any passed "weight_day" is replaced by today's date.
			Date curDate = new Date(System.currentTimeMillis());
			weightday = DateUtils.getStringFromDate(curDate, "yyyyMMdd");
			edit_date.setText(DateUtils.getStringFromDate(curDate,
					"yyyy.MM.dd"));
		}

	}

	/**
	 * 设置日期 利用StringBuilder追加
	 */
	private void dpd_init() {
		// monthOfYear from the picker is zero-based. The first setText adds 1 without padding, and
		// the formatted date then overwrites it; month index 2, day 5 shows "….3.5" and then
		// "….03.05", while weightday gets "…0305".
		OnDateSetListener dateSetListener = new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				edit_date.setText(new StringBuilder().append(year).append(".")
						.append((monthOfYear + 1)).append(".")
						.append(dayOfMonth));
				dpd.setTitle("选择日期");
				dpd.dismiss();
				Calendar cal = Calendar.getInstance();
				cal.set(year, monthOfYear, dayOfMonth);
				Date date = cal.getTime();
				weightday = DateUtils.getStringFromDate(date, "yyyyMMdd");
				edit_date.setText(DateUtils.getStringFromDate(date,
						"yyyy.MM.dd"));

			}
		};
		/**
		 * 设置初始日期
		 */
		String initday = weightday;
		if (initday.length() < 1) {
			initday = weightday;
		}

		// 解析记录的日期(yyyyMMdd)
		int myYear = Integer.parseInt(initday.substring(0, 4));
		// DatePickerDialog takes a zero-based month, so a stored "03" becomes 2.
		int myMonth = Integer.parseInt(initday.substring(4, 6)) - 1;
		int myDay = Integer.parseInt(initday.substring(6, 8));

		dpd = new DatePickerDialog(this, dateSetListener, myYear, myMonth, myDay);
		dpd.setTitle("选择日期");

	}

	/**
	 * Validates the weight, then builds the request and posts it. Only the weight is checked; the
	 * server's reply decides success.
	 */
	private void addKpiNetDate() {

		String weight = edit_weight.getText().toString();
		// Empty, or a lone decimal point, is checked first so Float.valueOf never sees text without
		// a digit; weights under 20 kg are rejected. The other fields are sent as typed, even when
		// empty.
		if (weight.replace(".", "").length() == 0) {
			QingbiCommon.showAlerDialog(this, "体重不能为空");
		} else if (Float.valueOf(edit_weight.getText().toString()) < 20) {
			QingbiCommon.showAlerDialog(this, "体重不能小于20公斤");
		} else {
			// Kept in a field so both response callbacks can dismiss it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在上传信息...");
			progressDialog.show();
			String realJsonValue = null;
			try {
				// All measurements are sent as the raw strings from the fields, together with the
				// user id and weightday.
				realJsonValue = new JSONStringer()
				.object()
				.key("user_id")
				.value(QingbiRestClient.getMyUserId(AddWeightActivity.this))
				.key("weight_day").value(weightday).key("weight_num")
				.value(edit_weight.getText().toString()).key("bmi")
				.value(edit_bmi.getText().toString()).key("water_num")
				.value(edit_water.getText().toString()).key("physical_age")
				.value(edit_age.getText().toString()).key("total_fat_num")
				.value(edit_zfat.getText().toString()).key("inner_fat_num")
				.value(edit_nfat.getText().toString()).key("muscle_num")
				.value(edit_jrl.getText().toString()).endObject().toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			System.out.println("realJsonValue=" + realJsonValue);
			RequestParams liparam = null;
			try {
				// The whole JSON body travels as one AES-encrypted "data" parameter; if encryption
				// throws, liparam stays null.
				liparam = new RequestParams("data",
						AesUtil.encrypt(realJsonValue));
				System.out.println("data=" + liparam.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			QingbiRestClient.post("/weight?", liparam,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							// The reply body is encrypted text. It is decoded with the platform
							// charset, decrypted, then parsed, and any failure along the way lands
							// in the catch and shows "添加失败".
							String response = new String(responseBody);
							try {
								String responseString = AesUtil
										.decrypt(response);
								System.out.println("response=" + response);
								System.out.println("responseString="
										+ responseString);
								JSONObject jsonobj = new JSONObject(
										responseString);
								if (jsonobj.getString("status").equals(
										"success")) {
									JSONObject obj = jsonobj
											.getJSONObject("data");
									// Stores the current weight reported in the reply's "data"
									// before closing, so other screens can read the updated value.
									QingbiCommon.setCurWeight(context,obj.getString("cur_weight_num"));
									finish();
								} else {
									QingbiCommon.showAlerDialog(context, "添加失败");
								}
							} catch (Exception e) {
								e.printStackTrace();
								QingbiCommon.showAlerDialog(context, "添加失败");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							// Every HTTP failure, whatever its status code, is reported as a
							// network timeout.
							QingbiCommon.showAlerDialog(context, "网络超时");
						}
					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so StatService times this page under the same name.
		StatService.onPageStart(this, "体重-手动页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "体重-手动页");
	}
}
