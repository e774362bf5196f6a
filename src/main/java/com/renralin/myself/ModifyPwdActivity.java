/*
 * Collects the old password, a new one and its confirmation, checks them locally and sends the
 * change to the server in a PUT request. modifyPwd runs the checks in order and stops with an
 * alert at the first failure. Only after all checks pass does it show a progress dialog, encrypt
 * the JSON with AesUtil and send it. A success reply closes the screen, and a failure status shows
 * the server's message. Unreadable replies and HTTP failures show fixed network alerts.
 */
package com.renralin.myself;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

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

public class ModifyPwdActivity extends Activity {
	
	private EditText edittext_pwd1,edittext_pwd2,edittext_pwd3;
	private ProgressDialog progressDialog;
	private Context context=this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_pwd);
		
		Button btn_top_left=(Button)findViewById(R.id.btn_top_left);
		btn_top_left.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		Button btn_top_right=(Button)findViewById(R.id.btn_top_right);
		btn_top_right.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				modifyPwd();
			}
		});
		
		edittext_pwd1=(EditText)findViewById(R.id.edittext_pwd1);
		edittext_pwd2=(EditText)findViewById(R.id.edittext_pwd2);
		edittext_pwd3=(EditText)findViewById(R.id.edittext_pwd3);
		
		//英文及符号
		edittext_pwd1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edittext_pwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edittext_pwd3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
	
	private void modifyPwd(){
		if (edittext_pwd1.length()<1) {
			QingbiCommon.showAlerDialog(context, "原密码不能为空");
			return;
		}
		
		if (edittext_pwd2.length()<1) {
			QingbiCommon.showAlerDialog(context, "新密码不能为空");
			return;
		}
		
		// Only the two new fields are compared. An empty new password was already rejected, so
		// this catches a blank or different confirmation, such as abc against abd.
		if (!edittext_pwd2.getText().toString().equals(edittext_pwd3.getText().toString())) {
			QingbiCommon.showAlerDialog(context, "两次密码不一样");
			return;
		}
		
		// Because the network is checked before the dialog is shown, an offline attempt only shows
		// an alert and sends nothing.
		if (!Util.checkNet(this)) {
			Util.showAlerDialog(this, "请检测网络！");
			return;
		}
		
		//以下做接口处理		
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("正在请求...");
		progressDialog.show();
		
		String realJsonValue = null;		
		try {
			// The body carries the user id, the old password under password and the new one under
			// new_password. The confirmation field is not sent.
			realJsonValue = new JSONStringer().object().key("user_id")
					.value(QingbiRestClient.getMyUserId(this)).key("password")
					.value(edittext_pwd1.getText().toString()).key("new_password")
					.value(edittext_pwd2.getText().toString()).endObject()
					.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// 加密数据
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));

			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		QingbiRestClient.put("/user/password?", liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// called when response HTTP status is "200 OK"
				// 返回的数据
				if (progressDialog != null) progressDialog.dismiss();
				String response = new String(responseBody);
				
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response=" + response);
					System.out.println("responseString=" + responseString);

					JSONObject jsonobj = new JSONObject(responseString);
					String status = jsonobj.getString("status");
					if (status.equals("success")) { // 成功
						// Reading data makes it required. A success reply without a data object
						// throws, and the catch below then shows the timeout alert instead of
						// closing the screen.
						jsonobj.getJSONObject("data");
						finish();
					}else { // 错误	
						QingbiCommon.showAlerDialog(context, jsonobj.getString("message"));
					}
				
				} catch (Exception e) {
					// Any decrypt or JSON error ends here, including a reply that lacks status or
					// message. The user sees a timeout message rather than the server's text.
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context, "网络超时异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// called when response HTTP status is "4XX"
				// 返回的数据
				if (progressDialog != null) progressDialog.dismiss();
				// HTTP error statuses and transport failures both end here. The entered fields
				// stay filled, so the user can retry.
				QingbiCommon.showAlerDialog(context, "网络连接失败");
			}
		});
	}

}
