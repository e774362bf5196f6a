/*
 * Shows seven body-measurement rows built from one set of string values passed in the launching
 * Intent, and can post those values to the server. onCreate copies the extras into fields and into
 * seven WeightModel items that WeightResAdapter renders. The adapter calls back through checkPic,
 * which opens WeightPopCanKaoActivity with a reference image chosen by row position and the stored
 * sex. The top-right button runs addKpiNetDate, which builds a JSON string from the fields,
 * encodes it with AesUtil.encrypt and posts it. On a success status it stores the returned current
 * weight, sets result code 2 and finishes.
 */
package com.renralin.weight;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.adapter.CheckMainListListener;
import com.renralin.adapter.WeightResAdapter;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.model.WeightModel;
import com.renralin.utils.AesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class WeightResActivity extends Activity implements CheckMainListListener {
	private WeightResAdapter curAdapter;
	private ListView listView_food;
	/**
	 * Holds one entry per row, in the same order as titleStr; checkPic relies on these positions.
	 */
	private List<WeightModel> mWeightData = new ArrayList<WeightModel>();
	/**
	 * Created anew for each upload in addKpiNetDate and dismissed in either response callback.
	 */
	private ProgressDialog progressDialog;
	private Context mContext = this;
	/**
	 * These fields hold the raw Intent extras for the upload body and are sent as strings exactly
	 * as received, which may be null.
	 */
	private String water_num;
	private String weight_day;
	private String bmi;
	private String physical_age;
	private String total_fat_num;
	private String muscle_num;
	private String inner_fat_num;
	private String weight_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weight_res);
		ImageButton imgbtn_top_left = (ImageButton) findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button imgbtn_top_right = (Button) findViewById(R.id.imgbtn_top_right);
		imgbtn_top_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				addKpiNetDate();
			}
		});

		Intent intent = this.getIntent();
		// A type extra ending in "view" gives a read-only screen: the back icon replaces the left
		// button image and the upload button is hidden. getStringExtra returns null when the extra
		// is absent, so the launcher must always supply type.
		if (intent.getStringExtra("type").endsWith("view")) {
			imgbtn_top_left.setImageResource(R.drawable.topbar_back_btn);
			imgbtn_top_right.setVisibility(View.GONE);
		}

		weight_day = intent.getStringExtra("weight_day");
		bmi = intent.getStringExtra("bmi");
		water_num = intent.getStringExtra("water_num");
		physical_age = intent.getStringExtra("physical_age");
		total_fat_num = intent.getStringExtra("total_fat_num");
		muscle_num = intent.getStringExtra("muscle_num");
		inner_fat_num = intent.getStringExtra("inner_fat_num");
		weight_num = intent.getStringExtra("weight_num");

		// Index i in titleStr and icon describes the same row, so both arrays must keep at least
		// the 7 entries the loop reads.
		String[] titleStr = { "体重", "总体脂肪", "肌肉率", "BMI", "生理年龄", "水份含量", "内脏脂肪" };
		int[] icon = { R.drawable.m_ico_01, R.drawable.m_ico_02,
				R.drawable.m_ico_03, R.drawable.m_ico_04, R.drawable.m_ico_05,
				R.drawable.m_ico_06, R.drawable.m_ico_07 };
		int[] iconbg = { R.drawable.m_bg_01, R.drawable.m_bg_02,
				R.drawable.m_bg_03 };
		for (int i = 0; i < 7; i++) {
			WeightModel item = new WeightModel();
			item.setTitle(titleStr[i]);
			item.setImg_icon(icon[i]);
			// Rows 0 and 3 use the first background, rows 1 and 6 the second, and rows 2, 4 and 5
			// the third.
			if (i == 0 || i == 3) {
				item.setImg_bg(iconbg[0]);
			} else if (i == 1 || i == 6) {
				item.setImg_bg(iconbg[1]);
			} else {
				item.setImg_bg(iconbg[2]);
			}
			// Every row gets the same full set of values, read again from the Intent, including
			// pic_path, which is not kept in a field.
			item.setWeight_day(intent.getStringExtra("weight_day"));
			item.setBmi(intent.getStringExtra("bmi"));
			item.setWater_num(intent.getStringExtra("water_num"));
			item.setPhysical_age(intent.getStringExtra("physical_age"));
			item.setPic_path(intent.getStringExtra("pic_path"));
			item.setTotal_fat_num(intent.getStringExtra("total_fat_num"));
			item.setMuscle_num(intent.getStringExtra("muscle_num"));
			item.setInner_fat_num(intent.getStringExtra("inner_fat_num"));
			item.setWeight_num(intent.getStringExtra("weight_num"));

			mWeightData.add(item);
		}

		curAdapter = new WeightResAdapter(this, mWeightData);
		// Registering this activity lets the adapter call back into checkPic and checkCompare.
		curAdapter.setListener(this);
		listView_food = (ListView) findViewById(R.id.listview_food);
		listView_food.setAdapter(curAdapter);

	}

	@Override
	public void checkPic(int position, View v, String imgpath) {
		Intent i = new Intent(WeightResActivity.this,
				WeightPopCanKaoActivity.class);
		switch (position) {
		case 0:
			i.putExtra("img_cankao", R.drawable.m_weight);
			break;
		case 1:
			if (QingbiCommon.getSex(mContext) == 1) {
				i.putExtra("img_cankao", R.drawable.m_fat_man);
			} else {
				i.putExtra("img_cankao", R.drawable.m_fat_nv);
			}
			break;
		case 2:
			if (QingbiCommon.getSex(mContext) == 1) {
				i.putExtra("img_cankao", R.drawable.m_muscle_man);
			} else {
				i.putExtra("img_cankao", R.drawable.m_muscle_nv);
			}
			break;
		case 3:
			i.putExtra("img_cankao", R.drawable.m_bmi);
			break;
		case 5:
			if (QingbiCommon.getSex(mContext) == 1) {
				i.putExtra("img_cankao", R.drawable.m_water_man);
			} else {
				i.putExtra("img_cankao", R.drawable.m_water_nv);
			}
			break;
		case 6:
			i.putExtra("img_cankao", R.drawable.m_nfat);
			break;
		default:
			break;
		}

		startActivity(i);
	}

	@Override
	public void checkCompare(int position) {
	}

	/**
	 * Uploads the current measurements under fixed JSON keys: user_id from
	 * QingbiRestClient.getMyUserId, then the eight measurement fields. The progress dialog is
	 * shown before the request and closed in both callbacks.
	 */
	private void addKpiNetDate() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在上传信息...");
		progressDialog.show();
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object()
					.key("user_id")
					.value(QingbiRestClient.getMyUserId(this))
					.key("weight_day")
					.value(weight_day)
					.key("weight_num")
					.value(weight_num)
					.key("bmi")
					.value(bmi)
					.key("water_num")
					.value(water_num)
					.key("physical_age")
					.value(physical_age)
					.key("total_fat_num")
					.value(total_fat_num)
					.key("inner_fat_num")
					.value(inner_fat_num)
					.key("muscle_num")
					.value(muscle_num)
					.endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue=" + realJsonValue);
		RequestParams liparam = null;
		try {
			// The whole JSON text goes out as one form parameter named data, after
			// AesUtil.encrypt.
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		QingbiRestClient.post("/weight?", liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (progressDialog != null)
					progressDialog.dismiss();
				JSONObject jsonobj;
				// The body is read as text with the platform default charset, then passed through
				// AesUtil.decrypt before JSON parsing.
				String data = new String(responseBody);
				try {
					String responseString = AesUtil.decrypt(data);
					System.out.println("response=" + data);
					System.out.println("responseString=" + responseString);
					jsonobj = new JSONObject(responseString);
					// Only a status of exactly "success" counts; any other value, a missing key or
					// a decode error ends in the same failure dialog.
					String status = jsonobj.getString("status");
					if (status.equals("success")) {
						JSONObject obj = jsonobj.getJSONObject("data");
						// The returned data.cur_weight_num is saved through QingbiCommon first;
						// the caller receives result code 2 only on this path.
						QingbiCommon.setCurWeight(mContext, obj.getString("cur_weight_num"));
						setResult(2);
		        		finish();
					} else {
						QingbiCommon.showAlerDialog(mContext, "添加失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(mContext, "添加失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (progressDialog != null)
					progressDialog.dismiss();
				// Any transport failure, whatever its status code, shows the same timeout message.
				QingbiCommon.showAlerDialog(mContext, "网络超时");
			}
		});
	}
	/**
	 * Page start and end are reported to StatService under the same page name so that the two
	 * calls pair up.
	 */
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "体重-详情页");
	};

	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "体重-详情页");
	};

}
