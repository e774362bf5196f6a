/*
 * Lists foods fetched page by page, either for an article item or for a search term, and opens the
 * food detail screen for a tapped row. The launching intent picks the mode: goType 1 sends term to
 * /search/foods, and any other value sends articleid to /article/foods?, while articletitle
 * becomes the header text. onCreate sets up the list and its footer spinner, then posts a message
 * whose handler runs first(), which empties the list and requests page 1. Replies are
 * AES-decrypted and appended as KBModel rows to mCommonFoodData, the list given to the adapter,
 * and scrolling to the footer after a full page fetches the next one.
 */
package com.ralvevik.kb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.ralvevik.adapter.KBFoodTypeListAdapter;
import com.ralvevik.adapter.KBModel;
import com.renralin.common.QingbiCommon;
import com.renralin.fooddb.FoodDetailsActivity;
import com.renralin.http.QingbiRestClient;
import com.renralin.utils.AesUtil;
import com.renralin.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class KBFoodTypeListActivity extends Activity implements
		OnScrollListener {
	private Context context = this;

	/**
	 * Read once from the launching intent in onCreate; getStringExtra returns null for an absent
	 * extra, and goType defaults to 0, which selects the article-item mode.
	 */
	private String articleid, articletitle, term;
	private int goType;
	private ProgressDialog progressDialog;

	private KBFoodTypeListAdapter curAdapter;
	/**
	 * Passed to curAdapter at construction; every change to it is followed by notifyDataSetChanged
	 * so the list redraws.
	 */
	private List<KBModel> mCommonFoodData = new ArrayList<KBModel>();

	private ListView listView_food;

	private View moreView;// 加载更多页面
	/**
	 * listNum is the size of a full page. endListNum is the row count of the latest successful
	 * reply and starts at 0, so the footer stays hidden until a full page arrives.
	 */
	private int listNum = 10, endListNum = 0;
	/**
	 * page_num is the page_no of the next request. page_size, 10, is sent as the requested page
	 * length and matches listNum, so a full reply means more rows may follow.
	 */
	private int page_num = 1, page_size = 10;
	private ProgressBar pg;
	private RelativeLayout rlayout_noinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kbfood_type_list);

		ImageButton imgbtn_top_left = (ImageButton) KBFoodTypeListActivity.this
				.findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				KBFoodTypeListActivity.this.finish();

			}
		});

		Intent intent = getIntent();
		articleid = intent.getStringExtra("articleid");
		articletitle = intent.getStringExtra("articletitle");
		term = intent.getStringExtra("term");
		goType = intent.getIntExtra("goType", 0);
		rlayout_noinfo = (RelativeLayout) this
				.findViewById(R.id.rlayout_noinfo);
		TextView tv_top_center = (TextView) this
				.findViewById(R.id.tv_top_center);
		tv_top_center.setText(articletitle);
		curAdapter = new KBFoodTypeListAdapter(this, mCommonFoodData);
		listView_food = (ListView) this.findViewById(R.id.listview_food);
		moreView = getLayoutInflater()
				.inflate(R.layout.listview_moredata, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		// The footer is added before setAdapter because older Android releases reject footers
		// added after an adapter is set.
		listView_food.addFooterView(moreView);

		listView_food.setAdapter(curAdapter);
		listView_food.setOnScrollListener(this);
		listView_food.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the footer view has no data item behind it
				if (arg2 >= mCommonFoodData.size()) {
					return;
				}
				KBModel fm = mCommonFoodData.get(arg2);
				Intent i2 = new Intent(KBFoodTypeListActivity.this,
						FoodDetailsActivity.class);
				// The detail screen receives the food's fingerprint and name, with fromnum 1
				// identifying this caller, and is started with request code 1.
				i2.putExtra("food_fp", fm.getFingerprint());
				i2.putExtra("title", fm.getFood_name());
				i2.putExtra("fromnum", 1);
				KBFoodTypeListActivity.this.startActivityForResult(i2, 1);

			}

		});
		// Queues the first load so it runs on the main thread after onCreate returns and the views
		// are ready.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Created on the main thread, so message 0 and the delayed load-more runnables both run where
	 * views and the list can be touched.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 0:
				first();
				break;

			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The start and end calls share one page label and bracket the time this screen is in the
		// foreground.
		StatService.onPageStart(KBFoodTypeListActivity.this, "资讯-列表页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(KBFoodTypeListActivity.this, "资讯-列表页");

	}

	private void first() {

		// Removing the list from itself empties it before a reload.
		mCommonFoodData.removeAll(mCommonFoodData);
		curAdapter.notifyDataSetChanged();

		// When offline only an alert appears: no request is sent, no dialog shows, and the list
		// stays empty.
		if (!Util.checkNet(KBFoodTypeListActivity.this)) {

			Util.showAlerDialog(this, "请检测网络！");
		} else {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在获取...");
			progressDialog.show();

			// Resetting page_num makes a reload start at page 1, however far the list had paged
			// before.
			page_num = 1;
			getMyfoodInfoNetDate();

		}

	}

	private int curTag = 0;

	private void getMyfoodInfoNetDate() {
		String realJsonValue = null;
		try {
			// Both modes send page_size and page_no. Article mode keys the query by
			// article_item_id, and goType 1 replaces the whole object with one keyed by term, for
			// example term with page_size 10 and page_no 1.
			realJsonValue = (new JSONStringer().object()
					.key("article_item_id").value(articleid).key("page_size")
					.value(page_size).key("page_no").value(page_num).endObject())
					.toString();
			if (goType == 1)
				realJsonValue = (new JSONStringer().object().key("term")
						.value(term).key("page_size").value(page_size).key("page_no")
						.value(page_num).endObject()).toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue=" + realJsonValue);

		RequestParams liparam = null;
		try {
			// The JSON is AES-encrypted by AesUtil and sent as the single request parameter named
			// data.
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String pathurl = "/article/foods?";
		// The endpoint follows the same goType check as the body, so the search body always goes
		// to the search path.
		if (goType == 1)
			pathurl = "/search/foods";
		QingbiRestClient.get(pathurl, liparam, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				// The dialog exists only after first() ran with a network, hence the null check
				// before dismissing it.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				pg.setVisibility(View.GONE);
				// The reply bytes are read with the platform default charset, then decrypted
				// before JSON parsing.
				String response = new String(responseBody);
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response=" + response);
					System.out.println("responseString=" + responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					// Rows are added only when the status is success; otherwise the list is left
					// unchanged, but the empty-state view below still updates.
					if (jsonobj.getString("status").equals("success")) {
						JSONArray jsonArray = jsonobj.getJSONArray("data");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject oj = jsonArray.getJSONObject(i);
							KBModel item = new KBModel();

							item.setFingerprint(oj.getString("fingerprint"));
							item.setUnit_calory(oj.getString("unit_calory"));
							item.setUnit_coin(oj.getString("unit_coin"));
							item.setFood_name(oj.getString("food_name"));
							item.setPic_path(oj.getString("pic_path"));
							item.setUnit_type(oj.getString("unit_type"));
							// Every row of a page gets the same calorie display type, read from
							// QingbiCommon while parsing.
							item.setColoryType(QingbiCommon
									.getCalorictype(context));
							mCommonFoodData.add(item);

						}
						// Example: a 10-row reply sets endListNum to 10 and page_num from 1 to 2,
						// so the footer may load page 2. A 4-row reply keeps page_num and sets
						// endListNum to 4, which hides the footer and stops further loads.
						endListNum = jsonArray.length();
						if (jsonArray.length() >= listNum) {
							page_num++;
						}
						curAdapter.notifyDataSetChanged();

					}
				} catch (Exception e) {
					// A missing key or malformed JSON ends the loop early; rows added before it
					// stay, and endListNum keeps its old value.
					e.printStackTrace();
				}
				// After a successful reply, the empty-state view shows only when no rows are held.
				if (mCommonFoodData.size() == 0) {
					rlayout_noinfo.setVisibility(View.VISIBLE);
				} else {
					rlayout_noinfo.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				pg.setVisibility(View.GONE);
				// On a failed request an alert appears, rows from earlier pages remain, and
				// page_num is unchanged, so the same page is requested again on the next load.
				QingbiCommon.showAlerDialog(context, "网络连接失败");
				if (mCommonFoodData.size() == 0) {
					rlayout_noinfo.setVisibility(View.VISIBLE);
				} else {
					rlayout_noinfo.setVisibility(View.GONE);
				}
			}

		});

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println("data=" + listView_food.getLastVisiblePosition()
				+ "===" + (listView_food.getCount() - 1));
		// Loads more only when scrolling has stopped with the footer as the last visible position
		// and the previous page was full, and no page is on its way (its spinner shows till then).
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& listView_food.getLastVisiblePosition() == (listView_food
						.getCount() - 1) && endListNum == listNum
				&& pg.getVisibility() != View.VISIBLE) {
			pg.setVisibility(View.VISIBLE);

			// The fetch starts 2 seconds later; the visible spinner meanwhile stops further scroll
			// stops from queueing another fetch.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					getMyfoodInfoNetDate();
					// The fetch only starts the request; the spinner hides when its reply
					// arrives.
					curAdapter.notifyDataSetChanged();

				}
			}, 2000);

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer hides when the last reply held fewer than listNum rows (including the initial
		// 0) and shows after a full page, matching the condition that allows loading more.
		if (endListNum < listNum) {
			moreView.setVisibility(View.GONE);
		} else {
			moreView.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Fetches with the current page_num, without clearing the list or resetting the page as
	 * first() does.
	 */
	private void loadMoreDate() {
		getMyfoodInfoNetDate();
	}
}
