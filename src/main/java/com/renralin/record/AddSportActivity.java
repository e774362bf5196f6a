/*
 * Records one sport entry, either a typed activity with a minute count or a plain step count, and
 * sends it to the server. onCreate reads intent extras and, for an existing record (nonzero
 * sportid), prefills the form. It also wires two mode tabs that switch currtype and the visible
 * layout, and a popup whose buttons set sportTypeId and the shown type name. The save button runs
 * addSportPost, which checks the fields for the current mode and builds a JSON body. It
 * AES-encrypts the body into a "data" parameter, posts it, and finishes the activity when the
 * decrypted reply reports "success". Page start and end are reported to StatService in onResume
 * and onPause.
 */
package com.renralin.record;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.utils.AesUtil;
import com.renralin.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AddSportActivity extends Activity {
	private int isModify;
	/**
	 * Id of the record being edited, taken from the intent; 0 means a new record, and any other
	 * value puts the form in edit mode and is sent as sport_id.
	 */
	private int sportid;
	private Context context = this;
	private ProgressDialog progressDialog;
	private EditText edittext_step, edit_text_time;
	/**
	 * 1 means timed-activity mode and 0 means step mode; addSportPost uses it to choose which
	 * fields to check and send.
	 */
	private int currtype;
	private LinearLayout layout_type, layout_step;
	private Button btn01, btn02;
	private String sport_day;
	/**
	 * Set from the intent or from the popup; it reaches the server only when currtype is 1.
	 */
	private int sportTypeId;

	private TextView textv_sporttype;

	/**
	 * A new popup is built on each tap of the type label; itemsOnClick dismisses it before
	 * handling the choice.
	 */
	SelectRecordPopupWindow menuWindow;

	/**
	 * Each popup button maps to a fixed type id and copies its own label into textv_sporttype. A
	 * view id not listed here leaves sportTypeId unchanged but still copies the label, so every
	 * clickable view in the popup layout must be a Button.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.bt1:
				sportTypeId = 1;
				break;
			case R.id.bt2:
				sportTypeId = 5;
				break;
			case R.id.bt3:
				sportTypeId = 11;
				break;
			case R.id.bt4:
				sportTypeId = 17;
				break;
			case R.id.bt5:
				sportTypeId = 13;
				break;
			case R.id.bt6:
				sportTypeId = 2;
				break;
			case R.id.bt7:
				sportTypeId = 6;
				break;
			case R.id.bt8:
				sportTypeId = 12;
				break;
			case R.id.bt9:
				sportTypeId = 3;
				break;
			case R.id.bt10:
				sportTypeId = 7;
				break;
			case R.id.bt11:
				sportTypeId = 8;
				break;
			case R.id.bt12:
				sportTypeId = 10;
				break;
			case R.id.bt13:
				sportTypeId = 14;
				break;
			case R.id.bt14:
				sportTypeId = 9;
				break;
			case R.id.bt15:
				sportTypeId = 4;
				break;
			case R.id.bt16:
				sportTypeId = 15;
				break;
			case R.id.bt17:
				sportTypeId = 16;
				break;
			case R.id.bt18:
				sportTypeId = 18;
				break;
			}
			Button b = (Button)v;
			textv_sporttype.setText(b.getText().toString());
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_sport);
		Button btn_top_left = (Button) findViewById(R.id.btn_top_left);
		btn_top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		Button btn_top_right = (Button) findViewById(R.id.btn_top_right);
		btn_top_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				addSportPost();
			}
		});

		// Sets the record day to today as eight digits in year, month, day order.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		sport_day = sdf.format(new Date());

		Intent intent = getIntent();
		sportid = intent.getIntExtra("sportid", 0);
		sportTypeId = intent.getIntExtra("sportTypeId", 0);
		// The caller's recordday extra replaces the default set just above.
		sport_day = intent.getStringExtra("recordday");

		// Both counts default to 0. In edit mode a zero minute count marks the record as a step
		// record.
		int sportMinuteNum = intent.getIntExtra("sport_minute_num", 0);
		int walkNum = intent.getIntExtra("walk_num", 0);
		
		edittext_step = (EditText)findViewById(R.id.edittext_step);
		edit_text_time = (EditText)findViewById(R.id.edit_text_time);
		edit_text_time.setFocusableInTouchMode(true);

		layout_type = (LinearLayout) findViewById(R.id.layout_type);
		layout_step = (LinearLayout) findViewById(R.id.layout_step);

		// Starts in timed mode with the first tab selected; the edit-mode block below may switch
		// to step mode.
		currtype = 1;
		btn01 = (Button) findViewById(R.id.bt1);
		btn01.setSelected(true);
		btn01.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				currtype = 1;
				btn01.setSelected(true);
				btn02.setSelected(false);
				layout_type.setVisibility(View.VISIBLE);
				layout_step.setVisibility(View.GONE);

			}
		});

		btn02 = (Button) findViewById(R.id.bt2);
		btn02.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				currtype = 0;
				btn01.setSelected(false);
				btn02.setSelected(true);
				layout_step.setVisibility(View.VISIBLE);
				layout_type.setVisibility(View.GONE);
			}
		});

		textv_sporttype = (TextView)findViewById(R.id.textv_sporttype);
		textv_sporttype.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				menuWindow = new SelectRecordPopupWindow(AddSportActivity.this, itemsOnClick,R.layout.alert_dialog_selsport);
				menuWindow.showAtLocation((View) AddSportActivity.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				
			}
		});
		
		// Prefills only when editing. Zero minutes switches to step mode and shows walk_num;
		// otherwise the minutes are shown, and the type name is looked up through
		// QingbiCommon.getSportName when the id is positive.
		if (sportid != 0){
			if (sportMinuteNum == 0 ) {
				edittext_step.setText(Integer.toString(walkNum));
				currtype = 0;
				btn01.setSelected(false);
				btn02.setSelected(true);
				layout_step.setVisibility(View.VISIBLE);
				layout_type.setVisibility(View.GONE);
			} else {
				edit_text_time.setText(Integer.toString(sportMinuteNum));
				if (sportTypeId > 0){
					textv_sporttype.setText(QingbiCommon.getSportName(sportTypeId));
				}	
			}	
		}
		
		
		String[] ss = new String[] {"慢走","中速走","快走","慢跑","跑步","自行车(慢)","自行车(中)","上楼","家务","亲子游戏","羽毛球","乒乓球","篮球"
				,"网球","舞蹈","跳绳","游戏","滑雪"};
		float[] fs = new float[] {2.5f,3,3,3.3f,3.3f,4,4,4,4,4.5f,5.0f,5.5f,6,7,8,8,8,10};

	}

	/**
	 * Only one group of values is filled: sport_type_id and sportLong in timed mode, or walk_num
	 * in step mode. The other keeps its default, so the server always gets all keys. For example,
	 * step mode with "8000" sends walk_num 8000, sport_minute_num "0" and sport_type_id 0.
	 */
	private void addSportPost() {
		int sport_type_id = 0;
		int sport_id = 0;
		String sportLong = "0";
		int walk_num = 0;
		
		if (sportid != 0) {
			sport_id = sportid;
		}

		if (currtype == 1) {
			// Checks stop at the first empty field and show an alert; nothing is sent in that
			// case.
			if (textv_sporttype.length() == 0) {
				QingbiCommon.showAlerDialog(context, "活动类型不能为空!");
				return;
			} else if (edit_text_time.length() == 0) {
				QingbiCommon.showAlerDialog(context, "活动时长不能为空!");
				return;
			}
			sport_type_id = sportTypeId;
			sportLong = edit_text_time.getText().toString();
		} else {
			if (edittext_step.getText().length() == 0) {
				QingbiCommon.showAlerDialog(context, "活动步数不能为空!");
				return;
			} else {
				walk_num =Integer.parseInt(edittext_step.getText().toString()); 
			}
		}

		// The network check runs before any progress dialog or request is created, so an offline
		// save only shows an alert.
		if (!Util.checkNet(this)) {
			Util.showAlerDialog(this, "请检测网络！");
		} else {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在获取...");
			progressDialog.show();

			String realJsonValue = null;
			try {
				// Builds the body with user_id, sport_id (0 for a new record), sport_day, the
				// minute string, the step count and the type id.
				realJsonValue = new JSONStringer().object().key("user_id")
						.value(QingbiRestClient.getMyUserId(this)).key("sport_id")
						.value(sport_id).key("sport_day").value(sport_day)
						.key("sport_minute_num").value(sportLong)
						.key("walk_num").value(walk_num)
						.key("sport_type_id").value(sport_type_id).endObject()
						.toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			System.out.println("realJsonValue=" + realJsonValue);
			RequestParams liparam = null;
			try {
				// The whole JSON string is encrypted with AesUtil and sent as the single form
				// field "data".
				liparam = new RequestParams("data",
						AesUtil.encrypt(realJsonValue));
				System.out.println("data=" + liparam.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			String apiurl = "/sport?";
			// Dismisses the dialog, decrypts and parses the reply, and finishes on status
			// "success". Any other status shows the server's message field, and any decrypt or
			// parse error shows a generic network alert.
			QingbiRestClient.post(apiurl, liparam, new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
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
							finish();
						} else {
							QingbiCommon.showAlerDialog(context,jsonobj.getString("message"));
						}

					} catch (Exception e) {
						e.printStackTrace();
						QingbiCommon.showAlerDialog(context, "网络异常");
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// A transport failure dismisses the dialog and shows a connection alert; the
					// form stays open for another try.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					QingbiCommon.showAlerDialog(context, "网络连接失败");

				}
			});

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one in onPageEnd so that StatService can pair the start and
		// end of the page view.
		StatService.onPageStart(this, "记录-运动添加页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "记录-运动添加页");
	}

}
