/*
 * Password-recovery form that sends the entered phone number and email to the server. goFindPwd
 * first rejects an empty phone or email field, then checks the network. It then POSTs the
 * AES-encrypted JSON {email, mobile} to /user/findpwd behind a progress dialog. On a "success"
 * status it opens FindResActivity with request code 0. onActivityResult closes this form when that
 * screen returns, whatever its result code. Other statuses show the server's message, and
 * transport or parsing failures show fixed alerts.
 */
package com.renralin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.utils.AesUtil;
import com.renralin.utils.Util;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 找回密码
 */
public class FindPasswordActivity extends Activity {

	private EditText edit_text_phone, edit_text_email;
	private ProgressDialog progressDialog;
	/**
	 * Captured at construction so the anonymous response handlers can pass the activity to alert
	 * dialogs.
	 */
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_find_password);
		edit_text_phone = (EditText) findViewById(R.id.edit_text_phone);
		edit_text_email = (EditText) findViewById(R.id.edit_text_email);
		edit_text_email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		edit_text_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		ImageButton imgbtn_top_left = (ImageButton) findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FindPasswordActivity.this.finish();
			}
		});
		
		Button button_findpwd = (Button) findViewById(R.id.button_findpwd);
		button_findpwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goFindPwd();
			}
		});
	}

	/**
	 * 忘记密码
	 */
	private void goFindPwd() {
		// length() counts characters, so a field holding only spaces passes this check.
		if (edit_text_phone.length() < 1)
			QingbiCommon.showAlerDialog(this, "手机号不能为空");
		else if (edit_text_email.length() < 1)
			QingbiCommon.showAlerDialog(this, "邮箱不能为空");
		else {
			if (!Util.checkNet(this))
				Util.showAlerDialog(this, "请检测网络！");
			else {
				// A new dialog is created for each submission, and both callbacks dismiss
				// whichever one the field holds when the reply arrives.
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("正在请求网络...");
				progressDialog.show();

				String realJsonValue = null;
				try {
					realJsonValue = new JSONStringer()
							.object()
							.key("email")
							.value(edit_text_email.getText().toString())
							.key("mobile")
							.value(edit_text_phone.getText().toString()).endObject().toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				System.out.println("realJsonValue=" + realJsonValue);
				RequestParams liparam = null;
				try {
					liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
					System.out.println("data=" + liparam.toString());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				QingbiRestClient.post("/user/findpwd?", liparam,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								if (progressDialog != null)
									progressDialog.dismiss();
								String response = new String(responseBody);
								try {
									String responseString = AesUtil
											.decrypt(response);
									System.out.println("response=" + response);
									System.out.println("responseString="
											+ responseString);
									JSONObject jsonobj = new JSONObject(
											responseString);
									// A missing status key throws JSONException, which the catch
									// below reports as the same alert as a decryption failure.
									if (jsonobj.getString("status").equals(
											"success")) {
										Intent intent = new Intent(
												FindPasswordActivity.this,
												FindResActivity.class);
										// Request code 0 is the case onActivityResult handles.
										FindPasswordActivity.this.startActivityForResult(
												intent, 0);
									} else {
										QingbiCommon.showAlerDialog(context,
												jsonobj.getString("message"));
									}
								} catch (Exception e) {
									e.printStackTrace();
									QingbiCommon.showAlerDialog(context,
											"网络超时异常");
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								if (progressDialog != null)
									progressDialog.dismiss();
								QingbiCommon.showAlerDialog(context, "网络连接失败");
							}
						});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode=" + requestCode);
		System.out.println("resultCode=" + resultCode);
		switch (requestCode) {
		case 0:
			// Finishes for any resultCode, so backing out of the result screen also closes this
			// form.
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
