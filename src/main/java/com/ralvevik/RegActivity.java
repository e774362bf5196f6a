/*
 * Collects an email, nickname and password, checks them on the device and registers the account
 * with the server. The next button runs regFinsh, which tests the fields in a fixed order and
 * shows an alert for the first rule broken. Only when every rule passes and the network check
 * succeeds does it show a progress dialog, encrypt the fields as one JSON string and post it. The
 * response handler dismisses the dialog and decrypts the body. On a success status it stores the
 * returned user id and email in the user_info preferences, sets result code 2 and closes the
 * activity.
 */
package com.ralvevik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.utils.AesUtil;
import com.renralin.utils.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RegActivity extends Activity{
	/**
	 * Kept as a field so the anonymous response handler can pass the activity to alerts and to
	 * getSharedPreferences.
	 */
	private Context context = this;

	private ProgressDialog progressDialog;
	
	private EditText edittext_username;
	private EditText edittext_nickname;
	private EditText edittext_pwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reg);
		
		Button btn_top_left = (Button)findViewById(R.id.btn_top_left);
		btn_top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		edittext_username = (EditText)findViewById(R.id.edittext_username);
		edittext_nickname = (EditText)findViewById(R.id.edittext_nickname);
		edittext_pwd = (EditText)findViewById(R.id.edittext_pwd);
		
		Button button_next = (Button)findViewById(R.id.button_next);
		button_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				regFinsh();
			}
		});
		
	}		
	
	public  boolean isEmail(String email){  

		String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"; 

		Pattern p = Pattern.compile(str);  

		Matcher m = p.matcher(email);  

		return m.matches();  
	}  
	
	private void regFinsh(){

		
		// The checks run in this order and stop at the first failure. An empty email is therefore
		// reported before a badly formed one, and nickname and password lengths are only checked
		// once all three fields are non-empty.
		if(edittext_username.length()<1){
			QingbiCommon.showAlerDialog(this, "邮箱不能为空");
		}else if(!isEmail(edittext_username.getText().toString())){
			QingbiCommon.showAlerDialog(this, "请输入正确的邮箱格式");
		}else if(edittext_nickname.length()<1){
			QingbiCommon.showAlerDialog(this, "昵称不能为空");
		}else if(edittext_pwd.length()<1){
			QingbiCommon.showAlerDialog(this, "密码不能为空");
		}else if(edittext_nickname.getText().toString().length()>16){
			QingbiCommon.showAlerDialog(this, "昵称不能大于16位");
		}else if(edittext_pwd.getText().toString().length()>16 || edittext_pwd.getText().toString().length()<6){
			QingbiCommon.showAlerDialog(this, "密码不能小于6位大于16位");
		}else{
		  // Without a network, no dialog is shown and no request is built.
		  if(Util.checkNet(this))
	        {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("正在请求网络...");
				progressDialog.show();
				
				
			    String realJsonValue =null;
				try {
					realJsonValue = new JSONStringer().object().key("email").value(edittext_username.getText().toString())
						  .key("nickname").value(edittext_nickname.getText().toString())
						  .key("password").value(edittext_pwd.getText().toString())
						  .endObject().toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				RequestParams liparam = null;
				try {
					// The whole JSON text is encrypted and sent as a single form parameter named
					// data. The server's reply is expected in the same encrypted form.
					liparam = new RequestParams("data",AesUtil.encrypt(realJsonValue));
					System.out.println("data="+liparam.toString());
				} catch (Exception e1) {

					e1.printStackTrace();
				}
				 QingbiRestClient.post("/8pang/user/register?", liparam,new AsyncHttpResponseHandler() {
			            
					    //成功后
			            @Override
			            public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
			            	// The dialog is dismissed before decrypting, so it closes even when
			            	// parsing later throws.
			            	if(progressDialog !=null)progressDialog.dismiss();
			            	String response= new String(responseBody);
			            	try {
			            		String responseString = AesUtil.decrypt(response);
			            		System.out.println("response="+response);
			            		System.out.println("responseString="+responseString);
			            		
							
								JSONObject jsonobj = new JSONObject(responseString);
			
								// Any status other than "success" shows the server's own message
								// field instead of closing.
								if(jsonobj.getString("status").equals("success")){
									JSONObject obj=jsonobj.getJSONObject("data");
									
									// Each value is committed separately. login_state is set to
									// "2" along with the returned id and email.
									SharedPreferences userInfo = context.getSharedPreferences("user_info",Context.MODE_PRIVATE);
									try {
										userInfo.edit().putString("user_id", QingbiCommon.isStringNull(obj.getString("user_id")) ).commit();
										userInfo.edit().putString("email", QingbiCommon.isStringNull(obj.getString("email")) ).commit();
										userInfo.edit().putString("login_state", "2").commit();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									// Result code 2 tells the launching activity that registration
									// succeeded.
									setResult(2);
									finish();
								}else{
									QingbiCommon.showAlerDialog(context, jsonobj.getString("message"));
								}					
							} catch (Exception e) {
								// A decrypt failure, bad JSON or a missing key all end here and
								// show the same network-timeout alert.
								e.printStackTrace();
								QingbiCommon.showAlerDialog(context, "网络超时异常");
							}
			            }
			                
			            //请求失败
			            @Override
			            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

							// Transport or HTTP errors only dismiss the dialog and alert, leaving
							// the form filled in for another try.
							if(progressDialog !=null)progressDialog.dismiss();
							QingbiCommon.showAlerDialog(context, "网络连接失败");
			            }
			            
			    });
	        }else{
				Util.showAlerDialog(this, "请检测网络！");
	        }
		}
	}
	
	
}
