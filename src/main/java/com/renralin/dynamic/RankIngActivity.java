/*
 * Displays one of three ranking views in a single ListView, each loaded with the user's id and
 * class id. A loader run from the handler first empties mRankData. It then copies its cached list
 * back in, or, when that cache is empty, sends the encrypted payload to its endpoint and fills the
 * cache from the reply. The buttons set typeid before sending a message. The attendance and
 * percentage callbacks copy into mRankData only when typeid still matches, so a late reply for the
 * other tab does not replace the visible rows. groupNameList is filled only while empty and is
 * shared by the header rows and by SumlistWidth.
 */
package com.renralin.dynamic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.adapter.RankIngListAdapter;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.model.RankModel;
import com.renralin.utils.AesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Ranking screen backed by three cached lists. mRankData is the only list the adapter sees,
 * and each tab switch refills it from one cache. Handler message 0, 1 and 2 run
 * getRankInfoNetDate1, 2 and 3. Button bt2 sends 1 and bt3 sends 2.
 */
public class RankIngActivity extends Activity {
	private RankIngListAdapter curAdapter;
	/**
	 * The adapter holds this list; the loaders and callbacks replace its contents in place and
	 * then call notifyDataSetChanged.
	 */
	private List<RankModel> mRankData = new ArrayList<RankModel>();
	/**
	 * Filled only while empty, from the first reply whose groups array has entries. After that it
	 * is reused by every header row and by SumlistWidth, so later replies do not change it.
	 */
	private List<String> groupNameList = new ArrayList<String>();
	/**
	 * Per-endpoint caches: a non-empty cache makes the matching loader skip the network and show
	 * its stored rows.
	 */
	private List<RankModel> mRankData01 = new ArrayList<RankModel>();
	private List<RankModel> mRankData02 = new ArrayList<RankModel>();
	private List<RankModel> mRankData03 = new ArrayList<RankModel>();
	private Context context = this;
	/**
	 * Created in handleMessage and dismissed by whichever loader or callback finishes.
	 */
	private ProgressDialog progressDialog;
	/**
	 * A field so SumlistWidth can change its layout width after creation.
	 */
	private ListView listView_food;
	private Button btn01, btn02, btn03;
	/**
	 * Selected tab, 2 or 3. It starts at 2 to match btn02 being selected and the first message 1;
	 * the callbacks compare it before showing their rows.
	 */
	private int typeid = 2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rank_ing);
		ImageButton imgbtn_top_left = (ImageButton) findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Built on mRankData, which the loaders refill in place rather than replace.
		curAdapter = new RankIngListAdapter(RankIngActivity.this,
				mRankData);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The adapter receives the screen width in pixels once, at creation.
		curAdapter.setScreenWidth(dm.widthPixels);
		listView_food = (ListView) findViewById(R.id.listview_food);
		listView_food.setAdapter(curAdapter);
		listView_food.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});

		// btn02 starts selected, matching typeid 2 and the initial message 1 sent at the end of
		// onCreate.
		btn02 = (Button) findViewById(R.id.bt2);
		btn02.setTextColor(getResources().getColor(R.color.fontColor06));
		btn02.setSelected(true);
		btn02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// typeid is set before the message is sent so that the callback's typeid check
				// sees the new tab.
				typeid = 2;
				btn03.setSelected(false);
				btn02.setSelected(true);
				btn02.setTextColor(getResources().getColor(R.color.fontColor06));
				btn03.setTextColor(getResources().getColor(R.color.fontColor05));
				handler.sendEmptyMessage(1);
			}
		});

		// btn02's listener reads btn03, which is assigned here before any click can run.
		btn03 = (Button) findViewById(R.id.bt3);
		btn03.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				typeid = 3;
				btn02.setSelected(false);
				btn03.setSelected(true);
				btn02.setTextColor(getResources().getColor(R.color.fontColor05));
				btn03.setTextColor(getResources().getColor(R.color.fontColor06));
				handler.sendEmptyMessage(2);
			}
		});

		// The first load shows the attendance view.
		handler.sendEmptyMessage(1);
	}

	/**
	 * Built with the looper of the thread that constructs the activity, so each loader runs there
	 * and touches views directly.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			// Every message creates and shows a new dialog, closing one an earlier message left
			// shown. Each loader dismisses whichever dialog the field holds when it finishes.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("正在获取...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			switch (what) {
			case 0:
				getRankInfoNetDate1();
				break;
			case 1:
				getRankInfoNetDate2();
				break;
			case 2:
				getRankInfoNetDate3();
				break;
			default:
				break;
			}
		}
	};

	private void getRankInfoNetDate1() {
		// removeAll with the list itself empties it, so the screen shows no rows until the cache
		// or reply is copied in.
		mRankData.removeAll(mRankData);
		// Cached path: the dialog that handleMessage just showed is closed at once.
		if (mRankData01.size() > 0) {
			mRankData.addAll(mRankData01);
			curAdapter.notifyDataSetChanged();

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} else {
			String realJsonValue = null;
			try {
				// Request body is {"user_id":…,"clazz_id":…}; realJsonValue stays null if building
				// it fails.
				realJsonValue = new JSONStringer().object()
						.key("user_id")
						.value(QingbiCommon.getMyUserID(RankIngActivity.this))
						.key("clazz_id")
						.value(QingbiCommon.getMyClazzId(RankIngActivity.this))
						.endObject().toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			System.out.println("realJsonValue=" + realJsonValue);
			RequestParams liparam = null;
			try {
				liparam = new RequestParams("data",
						AesUtil.encrypt(realJsonValue));
				System.out.println("data=" + liparam.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Reply data is an object whose groups array supplies the group_name values.
			QingbiRestClient.get("/rank/member?", liparam,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] responseBody) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							String response = new String(responseBody);
							try {
								String responseString = AesUtil
										.decrypt(response);
								System.out.println("response=" + response);
								System.out.println("responseString="
										+ responseString);
								JSONObject jsonobj = new JSONObject(
										responseString);
								String status = jsonobj.getString("status");
								if (status.equals("success")) {
									JSONArray jsonGroups = jsonobj
											.getJSONObject("data").getJSONArray(
													"groups");
									if (groupNameList.size() == 0) {
										for (int i = 0; i < jsonGroups.length(); i++) {
											JSONObject oj = jsonGroups
													.getJSONObject(i);
											groupNameList.add(oj.getString(
													"group_name"));
										}
									}
									RankModel itemR = new RankModel();
									// Type 10 marks a header row carrying the group names. It is
									// added to mRankData01 only, so it appears the next time
									// message 0 takes the cached path.
									itemR.setType(10);
									itemR.setGroupnameList(groupNameList);
									mRankData01.add(itemR);
									curAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					});
		}
	}

	private void getRankInfoNetDate2() {
		// Cleared before the cache check, so during a network fetch the list stays empty until the
		// callback fills it.
		mRankData.removeAll(mRankData);
		if (mRankData02.size() > 0) {
			mRankData.addAll(mRankData02);
			// Width is recomputed before notifying, so the new rows lay out at the widened size.
			SumlistWidth();
			curAdapter.notifyDataSetChanged();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} else {
			String realJsonValue = null;
			try {
				// Same payload as the other loaders: user id then class id, null on JSONException.
				realJsonValue = new JSONStringer().object()
						.key("user_id")
						.value(QingbiCommon.getMyUserID(RankIngActivity.this))
						.key("clazz_id")
						.value(QingbiCommon.getMyClazzId(RankIngActivity.this))
						.endObject().toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			System.out.println("realJsonValue=" + realJsonValue);
			RequestParams liparam = null;
			try {
				liparam = new RequestParams("data",
						AesUtil.encrypt(realJsonValue));
				System.out.println("data=" + liparam.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Reply data holds groups and attendace, where attendace is an array of string arrays,
			// one per column.
			QingbiRestClient.get("/rank/attendace?", liparam,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] responseBody) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							String response = new String(responseBody);
							try {
								String responseString = AesUtil
										.decrypt(response);
								System.out.println("response=" + response);
								System.out.println("responseString="
										+ responseString);
								JSONObject jsonobj = new JSONObject(
										responseString);
								String status = jsonobj.getString("status");
								if (status.equals("success")) {
									// A second answer for this tab (quick taps) rebuilds the cache
									// instead of adding to it.
									mRankData02.removeAll(mRankData02);
									JSONObject jsonobjdata = jsonobj
											.getJSONObject("data");
									JSONArray jsonGroups = jsonobjdata.getJSONArray(
											"groups");
									if (groupNameList.size() == 0) {
										for (int i = 0; i < jsonGroups.length(); i++) {
											JSONObject oj = jsonGroups
													.getJSONObject(i);
											groupNameList.add(oj.getString(
													"group_name"));
										}
									}
									RankModel itemR = new RankModel();
									// Type 20 marks the group-name header, which is always the
									// first row of this cache.
									itemR.setType(20);
									itemR.setGroupnameList(groupNameList);
									mRankData02.add(itemR);

									// Stays 0 when attendace is empty, which leaves the header as
									// the only row.
									int rowCount = 0;
									JSONArray jsonAttendace = jsonobjdata.getJSONArray(
											"attendace");

									// Transposes columns into rows. For example, attendace
									// [[a1,a2,a3],[b1,b2,b3]] gives rowCount = 3 rows: [a1,b1],
									// [a2,b2], [a3,b3]. The row count comes from the first column,
									// so a shorter later column makes getString throw.
									if (jsonAttendace.length() > 0) {
										rowCount = jsonAttendace
												.getJSONArray(0).length();

										// Each row takes the i-th entry of every attendance column
										for (int i = 0; i < rowCount; i++) {
											RankModel item = new RankModel();
											// Type 2 rows carry one value per attendance column,
											// in column order.
											item.setType(2);
											List<String> rowValues = new ArrayList<String>();
											for (int j = 0; j < jsonAttendace
													.length(); j++) {
												JSONArray jsonColumn = jsonAttendace
														.getJSONArray(j);
												rowValues.add(jsonColumn
														.getString(i));
											}
											item.setListkt(rowValues);
											mRankData02.add(item);
										}
									}

									// The cache is shown only once fully built, with the
									// group-name row first, and only while its tab is selected.
									if (typeid == 2) {
										mRankData.removeAll(mRankData);
										mRankData.addAll(mRankData02);
										SumlistWidth();
										curAdapter.notifyDataSetChanged();
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					});
		}
	}

	private void getRankInfoNetDate3() {
		mRankData.removeAll(mRankData);
		// As in the other loaders, a filled cache is shown without a request, and the dialog is
		// closed here.
		if (mRankData03.size() > 0) {
			mRankData.addAll(mRankData03);
			SumlistWidth();
			curAdapter.notifyDataSetChanged();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} else {
			String realJsonValue = null;
			try {
				realJsonValue = new JSONStringer().object()
						.key("user_id")
						.value(QingbiCommon.getMyUserID(RankIngActivity.this))
						.key("clazz_id")
						.value(QingbiCommon.getMyClazzId(RankIngActivity.this))
						.endObject().toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			System.out.println("realJsonValue=" + realJsonValue);
			RequestParams liparam = null;
			try {
				liparam = new RequestParams("data",
						AesUtil.encrypt(realJsonValue));
				System.out.println("data=" + liparam.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Reply data is a flat array of objects, each with percentage and realname.
			QingbiRestClient.get("/rank/weight/percentage?", liparam,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] responseBody) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							String response = new String(responseBody);
							try {
								String responseString = AesUtil
										.decrypt(response);
								System.out.println("response=" + response);
								System.out.println("responseString="
										+ responseString);
								JSONObject jsonobj = new JSONObject(
										responseString);
								String status = jsonobj.getString("status");
								if (status.equals("success")) {
									JSONArray jsonArray = jsonobj
											.getJSONArray("data");
									// Rows keep the server's order; a second answer for this
									// tab rebuilds the cache instead of adding to it.
									mRankData03.removeAll(mRankData03);
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject oj = jsonArray
												.getJSONObject(i);
										RankModel item = new RankModel();
										// Type 3 rows carry one name and percentage pair each.
										item.setType(3);
										item.setPercentage(oj
												.getString("percentage"));
										item.setRealname(oj
												.getString("realname"));
										mRankData03.add(item);
									}
									// Only the percentage tab shows these rows; when typeid is 2
									// they wait in the cache for the next message 2.
									if (typeid == 3) {
										mRankData.removeAll(mRankData);
										mRankData.addAll(mRankData03);
										SumlistWidth();
										curAdapter.notifyDataSetChanged();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					});
		}
	}

	/**
	 * Resets the list to the screen width and widens it on the group tabs; called after each
	 * refill of mRankData02 or mRankData03.
	 */
	private void SumlistWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// The existing params object is edited and then set back, which makes the list lay out
		// again.
		ViewGroup.LayoutParams para = listView_food.getLayoutParams();
		para.width = width;
		// Widen the list so every group column fits
		if (typeid != 3) {
			if (groupNameList.size() > 4) {
				// With 6 group names the width is 6 * 80 + 60 = 540 pixels, replacing the screen
				// width even when it is narrower; with 4 names or fewer the screen width is kept.
				para.width = groupNameList.size() * 80 + 60;
			}
		}
		listView_food.setLayoutParams(para);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart and onPageEnd bracket the visible period under the same page label, so both
		// calls must use the identical string.
		StatService.onPageStart(this, "记录-动态排行榜页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "记录-动态排行榜页");
	}
}
