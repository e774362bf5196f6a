/*
 * Signs a user in by email. Both fields are checked and wrapped into a JSON object, which AesUtil
 * encrypts and sends as the "data" parameter of a PUT. The encrypted reply is decrypted. On status
 * "success" its data object is saved to preferences and the screen closes; any other status shows
 * the server's message. A progress dialog covers the request, and every outcome dismisses it.
 */
package com.ralvevik;

import org.apache.http.Header;
import org.json.JSONObject;
import org.json.JSONStringer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.utils.AesUtil;
import com.renralin.utils.Util;

/**
 * 邮箱登录，成功后保存用户信息并关闭。
 */
public class LoginActivity extends Activity {
	private EditText edittext_username;
	private EditText edittext_password;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		edittext_username = (EditText) findViewById(R.id.edittext_username);
		edittext_password = (EditText) findViewById(R.id.edittext_password);
		findViewById(R.id.btn_top_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.button_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goLogin();
			}
		});
		findViewById(R.id.button_forgetpwd).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, com.renralin.FindPasswordActivity.class));
			}
		});
		// Registration and QQ/Weibo sign-in end in MainActivity's results, which this screen lacks.
		for (int id : new int[] { R.id.button_reguser, R.id.textview_other_login, R.id.button_qq, R.id.login_button_default }) {
			findViewById(id).setVisibility(View.GONE);
		}
	}

	private void goLogin() {
		// EditText.length counts the characters typed, so only an empty field is refused; a field
		// of spaces passes.
		if (edittext_username.length() < 1) {
			QingbiCommon.showAlerDialog(this, "用户名不能为空");
			return;
		}
		if (edittext_password.length() < 1) {
			QingbiCommon.showAlerDialog(this, "密码不能为空");
			return;
		}
		// The network is checked only after both fields pass, so an empty field is reported even
		// with no connection.
		if (!Util.checkNet(this)) {
			Util.showAlerDialog(this, "请检测网络！");
			return;
		}
		// The dialog is kept in a field so the response handlers, which run after this method
		// returns, can dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在登录...");
		progressDialog.show();
		RequestParams liparam = null;
		try {
			// JSONStringer escapes the typed text, so quotes or backslashes in the password cannot
			// break the JSON.
			String realJsonValue = new JSONStringer().object()
					.key("email").value(edittext_username.getText().toString())
					.key("password").value(edittext_password.getText().toString())
					.endObject().toString();
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		QingbiRestClient.put("/8pang/user/login?", liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				progressDialog.dismiss();
				try {
					// The body is read as a string, decrypted and then parsed. A decrypt or parse
					// failure, or a reply without "status", lands in the catch below and shows the
					// timeout alert.
					JSONObject jsonobj = new JSONObject(AesUtil.decrypt(new String(responseBody)));
					if (jsonobj.getString("status").equals("success")) {
						// Only the reply's nested "data" object is passed to
						// saveinfoToPreferences.
						QingbiCommon.saveinfoToPreferences(LoginActivity.this, jsonobj.getJSONObject("data"));
						finish();
					} else {
						QingbiCommon.showAlerDialog(LoginActivity.this, jsonobj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(LoginActivity.this, "网络超时异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressDialog.dismiss();
				QingbiCommon.showAlerDialog(LoginActivity.this, "网络连接失败");
			}
		});
	}
}
