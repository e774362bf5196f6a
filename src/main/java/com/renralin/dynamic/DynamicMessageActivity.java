/*
 * Shows the class message list. On creation it builds a JSON object from the stored class id and
 * user id, passes it through AesUtil.encrypt, and sends it as the data parameter of a GET to
 * /clazz/message/list. The async handler runs the reply through AesUtil.decrypt. On status success
 * it appends one DynamicModel per entry of data to mMessageData, the same list the adapter was
 * given, and then notifies the adapter. Tapping a row opens DynamicDetailsActivity with that row's
 * share_id. A progress dialog covers the request and both callbacks dismiss it, while transport
 * failures, non-success replies and parse errors each raise an alert.
 */
package com.renralin.dynamic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.adapter.DynamicMessageListAdapter;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.model.DynamicModel;
import com.renralin.utils.AesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DynamicMessageActivity extends Activity {
	private DynamicMessageListAdapter curAdapter;
	/**
	 * The adapter holds this list by reference, so rows reach the screen only through adds here
	 * followed by notifyDataSetChanged; nothing in this class clears it.
	 */
	private List<DynamicModel> mMessageData = new ArrayList<DynamicModel>();
	/**
	 * Kept as a field so the anonymous HTTP callbacks have a context for their alerts.
	 */
	private Context context = this;
	/**
	 * A field so both async callbacks can dismiss the dialog that getNetlist opened.
	 */
	private ProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dynamic_message);
		ImageButton imgbtn_top_left = (ImageButton) findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter must be built on mMessageData before the request starts, because the success
		// callback only notifies it and never sets a new list.
		curAdapter = new DynamicMessageListAdapter(DynamicMessageActivity.this,
				mMessageData);
		ListView listView_food = (ListView) findViewById(R.id.listview_qingbi);
		listView_food.setAdapter(curAdapter);
		listView_food.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position indexes mMessageData directly, which holds only while the
				// ListView has no header views.
				DynamicModel cm = mMessageData.get(arg2);
				Intent i = new Intent(DynamicMessageActivity.this,
						DynamicDetailsActivity.class);
				i.putExtra("share_id", cm.getShare_id());
				startActivityForResult(i, 1);
			}
		});
		// Runs once per creation; getNetlist returns at once and the list fills later, when the
		// callback runs.
		getNetlist();
	}

	private void getNetlist() {
		progressDialog = ProgressDialog.show(DynamicMessageActivity.this, "", "正在获取...");
        progressDialog.setMessage("正在获取...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
		String realJsonValue = null;
		try {
			// Payload is {"clazz_id":…,"user_id":…}, with both values read through QingbiCommon;
			// on JSONException realJsonValue stays null.
			realJsonValue = new JSONStringer().object()
					.key("clazz_id")
					.value(QingbiCommon.getMyClazzId(DynamicMessageActivity.this))
					.key("user_id")
					.value(QingbiCommon.getMyUserID(DynamicMessageActivity.this))
					.endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue=" + realJsonValue);
		RequestParams liparam = null;
		try {
			// If encrypt throws, liparam stays null and the GET below is still sent with it.
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		QingbiRestClient.get("/clazz/message/list?", liparam,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] responseBody) {
						// Dismissed first so the dialog closes whatever the reply turns out to
						// contain.
						if (progressDialog != null) {
			                progressDialog.dismiss();
			            }
						String response = new String(responseBody);
						try {
							// An exception from decrypt, from parsing or from a missing field
							// lands in the catch below, which shows a fixed alert.
							String responseString = AesUtil.decrypt(response);
							System.out.println("response=" + response);
							System.out.println("responseString="
									+ responseString);
							JSONObject jsonobj = new JSONObject(responseString);
							String status = jsonobj.getString("status");
							if (status.equals("success")) {
								JSONArray jsonArray = jsonobj
										.getJSONArray("data");
								// Each entry needs reply_content, create_ts, content, realname and
								// share_id. If a key is missing, getString throws and the loop
								// stops. Items added before that stay in mMessageData, but
								// notifyDataSetChanged is skipped.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject oj = jsonArray.getJSONObject(i);
									DynamicModel item = new DynamicModel();
									item.setReply_content(oj
											.getString("reply_content"));
									item.setCreate_ts(oj.getString("create_ts"));
									item.setContent(oj.getString("content"));
									item.setUser_name(oj.getString("realname"));
									item.setShare_id(oj.getString("share_id"));
									mMessageData.add(item);
								}
								curAdapter.notifyDataSetChanged();
							} else {
								// A non-success reply shows the server's own message field.
								QingbiCommon.showAlerDialog(context,
										jsonobj.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							QingbiCommon.showAlerDialog(context, "网络异常");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (progressDialog != null) {
			                progressDialog.dismiss();
			            }
						// Any transport failure shows the same fixed alert whatever the status
						// code.
						QingbiCommon.showAlerDialog(context, "网络连接失败");
					}
				});
	}
}
