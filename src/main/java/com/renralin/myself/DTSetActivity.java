/*
 * Lets the user switch three privacy settings on the server, each shown as a yes/no image button
 * with a type code: 1 for imgbtn_noyes, 2 for imgbtn_w_noyes and 3 for imgbtn_s_noyes. Each time
 * the screen resumes, getInfoPostNetDate fetches the current values, and setBtnInfo copies them
 * into the three flag fields and button images. A click posts the opposite of that button's
 * current flag. Only a success reply flips the local flag and image, so a failed request leaves
 * the display as it was. Both requests send AES-encrypted JSON in a data parameter and decrypt the
 * reply the same way.
 */
package com.renralin.myself;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.http.QingbiRestClient;
import com.renralin.utils.AesUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DTSetActivity extends Activity {

	private Context context=this;
	private ProgressDialog progressDialog;
	ImageButton imgbtn_noyes,imgbtn_s_noyes,imgbtn_w_noyes;
	/**
	 * Each flag mirrors one server setting: 0 means off and any other value means on. curtype
	 * holds the type code of the button clicked last.
	 */
	private int recot_ison=0,sport_ison=0,weight_ison=0,curtype;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_dtset);
		ImageButton imgbtn_top_left=(ImageButton)findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				finish();
			}			
		});
		imgbtn_noyes=(ImageButton)findViewById(R.id.imgbtn_noyes);
		imgbtn_noyes.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				// curtype must be set before postNetDate because both the request body and the
				// success handler read it (the handler through the copy taken at sending).
				curtype=1;
				postNetDate(recot_ison);
			}			
		});
		imgbtn_s_noyes=(ImageButton)findViewById(R.id.imgbtn_br_yesno);
		imgbtn_s_noyes.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				curtype=3;
				postNetDate(sport_ison);
			}			
		});
		imgbtn_w_noyes=(ImageButton)findViewById(R.id.imgbtn_fs_noyes);
		imgbtn_w_noyes.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				curtype=2;
				postNetDate(weight_ison);
			}			
		});
	}	

	//从服务器获取设置
	private void getInfoPostNetDate(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在请求网络...");
		progressDialog.show();
		
		// 要传输的数据
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object()
					.key("user_id").value(QingbiRestClient.getMyUserId(this))
					.endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		System.out.println("realJsonValue=" + realJsonValue);

		// 加密数据
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data",
					AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Only a decrypted reply whose status is success updates the buttons. Other statuses,
		// decrypt or parse errors and HTTP failures just close the dialog and keep the current
		// state.
		QingbiRestClient.get("/setting/privacy?", liparam,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// called when response HTTP status is "200 OK"
						// 返回的数据
						if (progressDialog != null)
							progressDialog.dismiss();
						String response = new String(responseBody);
						try {
							String responseString = AesUtil.decrypt(response);
							System.out.println("response=" + response);
							System.out.println("responseString=" + responseString);
							JSONObject jsonobj = new JSONObject(responseString);
							if (jsonobj.getString("status").equals("success")) {
								JSONArray objarray = jsonobj.getJSONArray("data");
								setBtnInfo(objarray);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// called when response HTTP status is "4XX"
						// 返回的数据
						if (progressDialog != null)
							progressDialog.dismiss();
					}
				});
	}
	
	//上传服务器
	private void postNetDate(int ison) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在请求网络...");
		progressDialog.show();

		// 要传输的数据
		final int type = curtype;
		String realJsonValue = null;
		try {
			// is_on requests the opposite state: any positive flag sends 0, and a flag of 0 sends
			// 1.
			realJsonValue = new JSONStringer().object()
					.key("user_id").value(QingbiRestClient.getMyUserId(this))
					.key("type").value(curtype).key("is_on").value(ison>0?0:1)
					.endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		System.out.println("realJsonValue=" + realJsonValue);

		// 加密数据
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data",
					AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		QingbiRestClient.post("/setting/privacy?", liparam,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// called when response HTTP status is "200 OK"
						// 返回的数据
						if (progressDialog != null)
							progressDialog.dismiss();
						String response = new String(responseBody);
						try {
							String responseString = AesUtil.decrypt(response);
							System.out.println("response=" + response);
							System.out.println("responseString=" + responseString);
							JSONObject jsonobj = new JSONObject(responseString);
							if (jsonobj.getString("status").equals("success")) {
								// The flag is flipped locally instead of being read back, so it
								// matches what was sent. For example, recot_ison 1 sends is_on 0,
								// becomes 0 here and shows new_set_no.
								if(type==1){
									recot_ison=recot_ison>0?0:1;
									if(recot_ison==0)
										imgbtn_noyes.setBackgroundResource(R.drawable.new_set_no);
									else
										imgbtn_noyes.setBackgroundResource(R.drawable.new_set_yes);
								}
								else if(type==2){
									weight_ison=weight_ison>0?0:1;
									if(weight_ison==0)
										imgbtn_w_noyes.setBackgroundResource(R.drawable.new_set_no);
									else
										imgbtn_w_noyes.setBackgroundResource(R.drawable.new_set_yes);
								}
								else{
									sport_ison=sport_ison>0?0:1;
									if(sport_ison==0)
										imgbtn_s_noyes.setBackgroundResource(R.drawable.new_set_no);
									else
										imgbtn_s_noyes.setBackgroundResource(R.drawable.new_set_yes);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// called when response HTTP status is "4XX"
						// 返回的数据
						if (progressDialog != null)
							progressDialog.dismiss();
					}
				});
	}

	/**
	 * Applies one server entry per array element, and a later entry with the same type overwrites
	 * an earlier one. Any type other than 1 or 2 is taken as the sport setting. A missing type or
	 * is_on key throws JSONException. The caller's catch prints it, and the remaining entries are
	 * not applied.
	 */
	private void setBtnInfo(JSONArray objarray) throws JSONException {		
		for(int i=0;i<objarray.length();i++){
			JSONObject oj=objarray.getJSONObject(i);
			if(oj.getInt("type")==1){
				recot_ison=oj.getInt("is_on");
				if(recot_ison==0)
					imgbtn_noyes.setBackgroundResource(R.drawable.new_set_no);
				else
					imgbtn_noyes.setBackgroundResource(R.drawable.new_set_yes);
			}
			else if(oj.getInt("type")==2){
				weight_ison=oj.getInt("is_on");
				if(weight_ison==0)
					imgbtn_w_noyes.setBackgroundResource(R.drawable.new_set_no);
				else
					imgbtn_w_noyes.setBackgroundResource(R.drawable.new_set_yes);
			}
			else{
				sport_ison=oj.getInt("is_on");
				if(sport_ison==0)
					imgbtn_s_noyes.setBackgroundResource(R.drawable.new_set_no);
				else
					imgbtn_s_noyes.setBackgroundResource(R.drawable.new_set_yes);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here, not in onCreate, refreshes the buttons each time the screen comes back to
		// the foreground.
		this.getInfoPostNetDate();
		// The page start here and the page end in onPause mark the span during which this screen
		// is visible, as counted by the statistics service.
		StatService.onPageStart(this, "我的-动态设置页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "我的-动态设置页");
	}

}
