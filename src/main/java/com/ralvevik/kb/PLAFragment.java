/*
 * Shows a screen with four tabs and loads each tab's article data from a REST service. Tab 1 is a
 * pull-to-refresh waterfall that pages by the last row's timestamp. Tab 2 fills a shared list with
 * grouped hot articles, tab 3 fills the same list with paged favorites, and tab 4 lays out tag
 * buttons. Every request builds a small JSON object, AES-encrypts it into a single "data" GET
 * parameter, then decrypts the reply and reads its "data" array only when "status" is "success".
 * The fields curTabType and curType are read when a reply arrives, not when it is sent, so they
 * decide where that reply's rows go.
 */
package com.ralvevik.kb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.llq.bitmapfun.util.ImageFetcher;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.ralvevik.adapter.KBListAdapter;
import com.ralvevik.adapter.KBModel;
import com.pla.lib.internal.PLA_AdapterView;
import com.renralin.common.PLARoundCornerImageView;
import com.renralin.common.QingbiCommon;
import com.renralin.customview.XListView;
import com.renralin.http.DownPic;
import com.renralin.http.QingbiRestClient;
import com.renralin.utils.AesUtil;
import com.renralin.utils.DateUtils;
import com.renralin.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Serves as its own listener in three roles: the XListView refresh and load-more callbacks drive
 * the waterfall, the scroll callbacks page the favorites list, and the click callback handles the
 * tag buttons built by addFeilei.
 */
public class PLAFragment extends Fragment implements XListView.IXListViewListener, AbsListView.OnScrollListener,
		View.OnClickListener {
	private View fragmentView;
	private LayoutInflater cur_inflater;
	private KBListAdapter curAdapter;
	private ImageFetcher mImageFetcher;
	/**
	 * Selected tab, from 1 to 4; setTabSel shows the matching container. It starts at 1, so tab 1
	 * is what onCreateView first displays.
	 */
	private int curTabType = 1;
	/**
	 * Set just before a waterfall request is queued and read again in the reply handler, so a
	 * refresh issued while a load-more is still out changes how that load-more reply is applied.
	 */
	private int curType = 0;// 0=刷新，1=加载更多，所有的都用这个状态
	/**
	 * Row count of the last favorites page. onScroll hides the footer when it is below listNum,
	 * and onScrollStateChanged loads another page only when it equals listNum.
	 */
	private int endListNum = 0;
	Handler handler = new Handler();
	private View moreView;
	private ProgressBar pg;
	private LinearLayout llayout_fav, lly_fenlei;
	private LinearLayout llayout_type;
	private RelativeLayout rlayout_noinfo,rlayout_nonet;
	private Button bt1, bt2, bt3, bt4;
	private ProgressDialog progressDialog;
	/**
	 * Page number sent to the hot waterfall endpoint; onRefresh resets it to 1 and every
	 * onLoadMore call increments it first.
	 */
	private int hot_pagenum = 1;
	/**
	 * Favorites page size: a page with at least this many rows means another page may follow. For
	 * example, 10 rows advance page_num, while 7 do not and hide the footer.
	 */
	private int listNum = 10;

	private StaggeredAdapter mAdapter = null;
	private XListView mAdapterView = null;
	private ListView listView_food;

	/**
	 * Backing list of curAdapter, shared by tabs 2 and 3. getHotInfo and first both empty it
	 * before loading, so the list holds only one tab's rows at a time.
	 */
	private List<KBModel> mCommonKBFavData = new ArrayList<KBModel>();
	/**
	 * Tag list for tab 4. Once it is filled, getTagNetDate rebuilds the buttons from it without
	 * another request.
	 */
	private List<KBModel> mCommonKBTypeData = new ArrayList<KBModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		fragmentView = inflater.inflate(R.layout.pla_main, container, false);
		// Kept so that addFeilei can inflate tag rows long after this method returns.
		cur_inflater = inflater;
		llayout_fav = (LinearLayout) fragmentView.findViewById(R.id.llayout_fav);
		llayout_type = (LinearLayout) fragmentView.findViewById(R.id.llayout_type);
		lly_fenlei = (LinearLayout) fragmentView.findViewById(R.id.lly_fenlei);
		rlayout_noinfo = (RelativeLayout) fragmentView.findViewById(R.id.rlayout_noinfo);
		rlayout_nonet = (RelativeLayout) fragmentView.findViewById(R.id.rlayout_nonet);
		// Tapping the no-network panel reloads whichever tab is selected.
		rlayout_nonet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setTabSel(true);
			}
		});
		bt1 = (Button) fragmentView.findViewById(R.id.bt1);
		// Each of the four tab buttons stores its tab number before setTabSel(true), because
		// setTabSel reads curTabType to pick the container and the loader.
		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				curTabType = 1;
				setTabSel(true);
			}
		});
		bt2 = (Button) fragmentView.findViewById(R.id.bt2);
		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				curTabType = 2;
				setTabSel(true);
			}
		});
		bt3 = (Button) fragmentView.findViewById(R.id.bt3);
		bt3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				curTabType = 3;
				setTabSel(true);
			}
		});
		bt4 = (Button) fragmentView.findViewById(R.id.bt4);
		bt4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				curTabType = 4;
				setTabSel(true);
			}
		});
		ImageButton imgbtn_top_right = (ImageButton) fragmentView.findViewById(R.id.imgbtn_top_right);
		imgbtn_top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), KBSearchMainActivity.class);
				startActivity(intent);
			}
		});
		mAdapterView = (XListView) fragmentView.findViewById(R.id.list);
		mAdapterView.setPullLoadEnable(true);
		// 设置可以加载更多和刷新
		mAdapterView.setXListViewListener(this);
		// Clicks on the waterfall open the article's details screen.
		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Position 0 is the list's header, so data rows start at 1. For example, tapping
				// position 3 opens mAdapter row 2.
				if (arg2 > 0) {
					KBModel fm = mAdapter.getInfo(arg2 - 1);
					Intent i = new Intent(getActivity(), KBDetailsActivity.class);
					i.putExtra("kbid", fm.getKb_id());
					i.putExtra("kbtitle", fm.getKb_title());
					i.putExtra("kbcontent", "");
					i.putExtra("kbtime", fm.getKb_time());
					startActivityForResult(i, 0);
					// On the first open the row is marked read in plakbinfoInfo, then the adapter
					// is rebuilt from that list, so the title switches to the read colour in
					// getView.
					if (Integer.valueOf(fm.getKb_isread()) == 0) {
						fm.setKb_isread("1");
						plakbinfoInfo.set(arg2 - 1, fm);
						mAdapter.addItemTop(plakbinfoInfo);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		// Both the waterfall adapter and the shared ListView below are created fresh with each
		// view, while plakbinfoInfo and mCommonKBFavData survive as fields.
		mAdapter = new StaggeredAdapter(getActivity(), mAdapterView);
		mImageFetcher = new ImageFetcher(getActivity(), 240);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.setExitTasksEarly(false);
		mAdapterView.setAdapter(mAdapter);

		curAdapter = new KBListAdapter(getActivity(), mCommonKBFavData);
		listView_food = (ListView) fragmentView.findViewById(R.id.listview_food);
		// Footer with the spinner pg. The spinner's visibility marks a favorites page load as in
		// flight, and the favorites reply hides it again.
		moreView = inflater.inflate(R.layout.listview_moredata, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		listView_food.addFooterView(moreView);
		listView_food.setAdapter(curAdapter);
		listView_food.setOnScrollListener(PLAFragment.this);
		listView_food.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// the footer view has no data item behind it
				if (arg2 >= mCommonKBFavData.size()) {
					return;
				}
				KBModel fm = mCommonKBFavData.get(arg2);
				// Rows of view type 4 are group headers made by getHotInfo. They carry a group
				// name and days instead of an article id.
				if (fm.getKb_viewtype() == 4) {
					Intent i = new Intent(getActivity(), KBMoreListActivity.class);
					i.putExtra("title", fm.getArticle_item_name());
					i.putExtra("days", fm.getDays());
					startActivityForResult(i, 0);
				} else {
					Intent i = new Intent(getActivity(), KBDetailsActivity.class);
					i.putExtra("kbid", fm.getKb_id());
					i.putExtra("kbtitle", fm.getKb_title());
					i.putExtra("kbtime", fm.getKb_time());
					startActivityForResult(i, 0);
				}

			}
		});
		// Passing false switches to the initial tab without loading. onResume, which runs after
		// this, starts the waterfall load when plakbinfoInfo is empty.
		setTabSel(false);
		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics page timer; onPause ends it.
		StatService.onPageStart(getActivity(), "发现-首页");
		// 判断一下plakbinfoInfo是不是为空，如果是就刷新，否则显示新值
		if (plakbinfoInfo.size() == 0) {
			onRefresh();
		} else {
			// After the view is recreated, the new adapter is empty, so it is refilled from
			// plakbinfoInfo instead of refetching.
			mAdapter.addItemTop(plakbinfoInfo);
			mAdapter.notifyDataSetChanged();
		}
		// A pending article id is read from shared preferences. A non-zero id opens that article
		// once, then "0" is written back under "article_info"/"article_id" so the next resume does
		// not reopen it.
		String articleId = QingbiCommon.getArticleId(getActivity());
		if (Integer.valueOf(articleId) != 0) {
			Intent intent = new Intent(getActivity(), KBDetailsActivity.class);
			intent.putExtra("kbid", articleId);
			intent.putExtra("kbtitle", "吃不胖资讯");
			intent.putExtra("kbtime", "");
			startActivityForResult(intent, 0);
			getActivity().getSharedPreferences("article_info", Context.MODE_PRIVATE).edit().putString("article_id", "0").commit();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "发现-分类");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Copy of the rows currently in the waterfall adapter. Refresh replies empty it and every
	 * successful reply appends to it, which lets onResume and the read marking rebuild the
	 * adapter.
	 */
	private List<KBModel> plakbinfoInfo = new ArrayList<KBModel>();

	/**
	 * The pull-to-refresh callback, also called when tab 1 is chosen. Page state is reset before
	 * the request; plakbinfoInfo is emptied when the response replaces the adapter's rows.
	 */
	@Override
	public void onRefresh() {
		curType = 0;// 刷新
		hot_pagenum = 1;
		// With no network, only the no-network panel is shown and no request is queued.
		if (!Util.checkNet(getActivity())) {
			rlayout_noinfo.setVisibility(View.GONE);
			rlayout_nonet.setVisibility(View.VISIBLE);
		} else {
			rlayout_nonet.setVisibility(View.GONE);
			mAdapterView.setRefreshTime(DateUtils.getDatetime());
			// The tab is checked when the delayed task runs, 500 ms later, so a tab change within
			// that delay picks the endpoint.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (curTabType == 1) {
						getKBInfoNetDate("");
					} else {
						getKBHotInfoNetDate();
					}
				}
			}, 500);
		}
	}

	@Override
	public void onLoadMore() {
		curType = 1;// 加载更多
		hot_pagenum++;
		// With no network the load-more request is skipped entirely.
		if (Util.checkNet(getActivity())) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (curTabType == 1) {
						// Tab 1 pages by time: the last row's publish time is sent as create_ts.
						// An empty adapter sends the current time instead, as returned by endTime.
						getKBInfoNetDate(mAdapter.endTime());
					} else {
						getKBHotInfoNetDate();
					}
				}
			}, 1000);
		}
	}

	private int page_num = 1;

	/**
	 * Fetches the tab 1 waterfall. The request object carries device_id and create_ts; onRefresh
	 * passes an empty string for the time. Each reply row becomes a KBModel holding pictures, read
	 * count, id, title, publish time and read flag.
	 */
	private void getKBInfoNetDate(String time) {
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object().key("device_id").value(QingbiRestClient.getMyUUID(getActivity()))
					.key("create_ts").value(time).endObject().toString();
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
		QingbiRestClient.get("/article/v2/waterfall?", liparam, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String response = new String(responseBody);
				List<KBModel> duitangs = new ArrayList<KBModel>();
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response=" + response);
					System.out.println("responseString=" + responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					if (jsonobj.getString("status").equals("success")) {
						JSONArray jsonArray = jsonobj.getJSONArray("data");

						// On refresh the copy is emptied before rows are appended, so afterwards
						// it holds exactly the rows that addItemTop puts in the adapter.
						if (curType == 0)
							plakbinfoInfo.removeAll(plakbinfoInfo);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject oj = jsonArray.getJSONObject(i);
							KBModel item = new KBModel();
							String path = oj.getString("pic_paths");
							item.setKb_pic(path);
							item.setKb_read_num(oj.getString("read_num"));
							item.setKb_id(oj.getString("article_id"));
							item.setKb_title(oj.getString("title"));
							item.setKb_time(oj.getString("publish_ts"));
							item.setKb_isread(oj.getString("is_read"));
							duitangs.add(item);

							plakbinfoInfo.add(item);
						}
						// A refresh replaces every adapter row, even with an empty page. A
						// load-more appends only a non-empty page.
						if (curType == 0) {
							mAdapter.addItemTop(duitangs);
							mAdapter.notifyDataSetChanged();
						} else {
							if (duitangs.size() > 0) {
								mAdapter.addItemLast(duitangs);
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
				// Runs after parsing whether or not parsing succeeded, so the list's spinner
				// always stops. A load-more that produced no rows, for example after a decrypt or
				// JSON error, calls nodate.
				if (curType == 0) {
					mAdapterView.stopRefresh();
				} else {
					mAdapterView.stopLoadMore();
					if (duitangs.size() == 0) {
						mAdapterView.nodate();
					}
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// Failure only stops the spinner. A failed load-more also calls moreDataNONet, and
				// rows already shown stay.
				if (curType == 0) {
					mAdapterView.stopRefresh();
				} else {
					mAdapterView.stopLoadMore();
					mAdapterView.moreDataNONet();
				}
			}

			@Override
			public void onFinish() {
				Log.i("hck", "onFinish");
			}
		});
	}

	/**
	 * Lays out tags three per row, with row count = ceil(n / 3). For example, 7 tags give 7 / 3 =
	 * 2 plus 1 for the remainder, so 3 rows, and the last row fills only bt1. Only filled slots
	 * are made visible. Each button's tag holds the tag id as an Integer for onClick.
	 */
	private void addFeilei() {
		// Clearing first keeps rows from piling up when tab 4 is chosen again.
		lly_fenlei.removeAllViews();
		final int allcount = mCommonKBTypeData.size();
		if (allcount > 0) {
			int row = allcount / 3;
			int rowys = (allcount % 3);
			if (rowys > 0) {
				row += 1;
			}
			int i_id = 0;
			for (int i = 0; i < row; i++) {
				View viewline = cur_inflater.inflate(R.layout.activity_kbmain_item, null);
				for (int j = 0; j < 3; j++) {
					// Stops mid-row once every tag is placed.
					if (i_id == mCommonKBTypeData.size()) {
						break;
					}
					KBModel kbm = mCommonKBTypeData.get(i_id);
					// Integer.valueOf throws NumberFormatException if a tag id is not numeric.
					// That exception is not caught here.
					int curTag = Integer.valueOf(kbm.getKb_id());
					String tagName = kbm.getKb_title();
					switch (j) {
					case 0: {
						Button btn01 = (Button) viewline.findViewById(R.id.bt1);
						btn01.setVisibility(View.VISIBLE);
						btn01.setTag(curTag);
						btn01.setText(tagName);
						btn01.setOnClickListener(this);
					}
						break;
					case 1: {
						Button btn02 = (Button) viewline.findViewById(R.id.bt2);
						btn02.setVisibility(View.VISIBLE);
						btn02.setTag(curTag);
						btn02.setText(tagName);
						btn02.setOnClickListener(this);
					}
						break;
					case 2: {
						Button btn03 = (Button) viewline.findViewById(R.id.bt3);
						btn03.setVisibility(View.VISIBLE);
						btn03.setOnClickListener(this);
						btn03.setText(tagName);
						btn03.setTag(curTag);
					}
						break;
					}
					i_id++;
				}
				lly_fenlei.addView(viewline);
			}
		}
	}

	/**
	 * Starts tab 3: empties the shared list and refreshes it, then shows a progress dialog, resets
	 * page_num to 1 and requests the first favorites page.
	 */
	private void first() {
		if (mCommonKBFavData.size() > 0) {
			mCommonKBFavData.removeAll(mCommonKBFavData);
			curAdapter.notifyDataSetChanged();
		}
		if (!Util.checkNet(getActivity())) {
			rlayout_noinfo.setVisibility(View.GONE);
			rlayout_nonet.setVisibility(View.VISIBLE);
		} else {
			rlayout_nonet.setVisibility(View.GONE);
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("正在获取...");
			progressDialog.show();
			page_num = 1;
			getMyKBFavInfoNetDate();
		}
	}

	/**
	 * Same request and parsing as getKBInfoNetDate, but against the hot waterfall endpoint, paging
	 * by hot_pagenum instead of a timestamp.
	 */
	private void getKBHotInfoNetDate() {
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object().key("device_id").value(QingbiRestClient.getMyUUID(getActivity()))
					.key("page").value(hot_pagenum).endObject().toString();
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
		QingbiRestClient.get("/article/v2/waterfall/hot?", liparam, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String response = new String(responseBody);
				List<KBModel> duitangs = new ArrayList<KBModel>();
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response=" + response);
					System.out.println("responseString=" + responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					if (jsonobj.getString("status").equals("success")) {
						JSONArray jsonArray = jsonobj.getJSONArray("data");

						if (curType == 0)
							plakbinfoInfo.removeAll(plakbinfoInfo);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject oj = jsonArray.getJSONObject(i);
							KBModel item = new KBModel();
							String path = oj.getString("pic_paths");
							item.setKb_pic(path);
							item.setKb_read_num(oj.getString("read_num"));
							item.setKb_id(oj.getString("article_id"));
							item.setKb_title(oj.getString("title"));
							item.setKb_time(oj.getString("publish_ts"));
							item.setKb_isread(oj.getString("is_read"));
							duitangs.add(item);

							plakbinfoInfo.add(item);
						}
						if (curType == 0) {
							mAdapter.addItemTop(duitangs);
							mAdapter.notifyDataSetChanged();
						} else {
							if (duitangs.size() > 0) {
								mAdapter.addItemLast(duitangs);
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
				if (curType == 0) {
					mAdapterView.stopRefresh();
				} else {
					mAdapterView.stopLoadMore();
					if (duitangs.size() == 0) {
						mAdapterView.nodate();
					}
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				if (curType == 0) {
					mAdapterView.stopRefresh();
				} else {
					mAdapterView.stopLoadMore();
					mAdapterView.moreDataNONet();
				}
			}

			@Override
			public void onFinish() {
				Log.i("hck", "onFinish");
			}
		});
	}

	/**
	 * Fetches one favorites page for the user id, page page_num, and appends its rows to the
	 * shared list.
	 */
	private void getMyKBFavInfoNetDate() {
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object().key("user_id").value(QingbiRestClient.getMyUserId(getActivity()))
					.key("page_no").value(page_num).endObject().toString();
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
		QingbiRestClient.get("/article/favs?", liparam, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				// Dismissing the dialog and hiding the footer spinner come before the tab check,
				// so a stale reply still clears both and unblocks the next page load.
				if (progressDialog != null)
					progressDialog.dismiss();
				pg.setVisibility(View.GONE);
				// Tabs 2 and 3 share the list: a reply that lands after the other tab was chosen is
				// dropped.
				if (curTabType != 3)
					return;
				String response = new String(responseBody);
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response=" + response);
					System.out.println("responseString=" + responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					if (jsonobj.getString("status").equals("success")) {
						JSONArray jsonArray = jsonobj.getJSONArray("data");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject oj = jsonArray.getJSONObject(i);
							KBModel item = new KBModel();
							String path = oj.getString("pic_paths");
							item.setKb_pic(path);
							// View type comes from the number of comma-separated picture paths: 1
							// or 2 paths give type 1, 3 or more give type 2, and an empty string
							// gives type 3. For example, "a,b,c" splits into 3 parts and gets type
							// 2.
							if (path.length() > 0) {
								String[] patharr = path.split(",");
								if (patharr.length == 1 || patharr.length == 2) {
									item.setKb_viewtype(1);
								} else {
									item.setKb_viewtype(2);
								}
							} else {
								item.setKb_viewtype(3);
							}
							item.setKb_id(oj.getString("article_id"));
							item.setKb_content(oj.getString("content"));
							item.setKb_raw_content(oj.getString("raw_content"));
							item.setKb_title(oj.getString("title"));
							item.setKb_time(oj.getString("publish_ts"));
							// Favorites have no read flag in the reply, so each one is stored as
							// unread.
							item.setKb_isread("0");
							mCommonKBFavData.add(item);
						}
						// endListNum drives the footer. page_num advances only on a full page, so
						// a short last page is not requested past.
						endListNum = jsonArray.length();
						if (jsonArray.length() >= listNum) {
							page_num++;
						}
						curAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The empty panel shows when the list is still empty after parsing, including
				// after a parse error.
				if (mCommonKBFavData.size() == 0) {
					rlayout_noinfo.setVisibility(View.VISIBLE);
				} else {
					rlayout_noinfo.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// On failure the rows already loaded stay, an alert is shown, and the empty panel
				// follows the list's size.
				if (progressDialog != null)
					progressDialog.dismiss();
				pg.setVisibility(View.GONE);
				QingbiCommon.showAlerDialog(getActivity(), "网络连接失败");
				if (mCommonKBFavData.size() == 0) {
					rlayout_noinfo.setVisibility(View.VISIBLE);
				} else {
					rlayout_noinfo.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Resets all four buttons and hides all three containers and the empty panel, then selects
	 * curTabType's button and shows its container. loadData decides whether that tab's data is
	 * also loaded.
	 */
	private void setTabSel(Boolean loadData) {
		bt1.setTextColor(getResources().getColor(R.color.kbmain_tab));
		bt2.setTextColor(getResources().getColor(R.color.kbmain_tab));
		bt3.setTextColor(getResources().getColor(R.color.kbmain_tab));
		bt4.setTextColor(getResources().getColor(R.color.kbmain_tab));
		bt1.setSelected(false);
		bt2.setSelected(false);
		bt3.setSelected(false);
		bt4.setSelected(false);
		// Tabs 2 and 3 share llayout_fav and its ListView; only the data loaded into it differs.
		mAdapterView.setVisibility(View.GONE);
		llayout_fav.setVisibility(View.GONE);
		llayout_type.setVisibility(View.GONE);
		rlayout_noinfo.setVisibility(View.GONE);
		if (curTabType == 1) {
			bt1.setSelected(true);
			bt1.setTextColor(getResources().getColor(R.color.white));
			mAdapterView.setVisibility(View.VISIBLE);
			if (loadData)
				onRefresh();
		}
		if (curTabType == 2) {
			bt2.setSelected(true);
			bt2.setTextColor(getResources().getColor(R.color.white));
			llayout_fav.setVisibility(View.VISIBLE);
			if (loadData)
				getHotInfo();
		}
		if (curTabType == 3) {
			bt3.setSelected(true);
			bt3.setTextColor(getResources().getColor(R.color.white));
			llayout_fav.setVisibility(View.VISIBLE);
			if (loadData)
				first();
		}
		if (curTabType == 4) {
			bt4.setSelected(true);
			bt4.setTextColor(getResources().getColor(R.color.white));
			llayout_type.setVisibility(View.VISIBLE);
			if (loadData)
				getTagNetDate();
		}
	}

	/**
	 * Adapter for the tab 1 waterfall. addItemTop replaces every row and addItemLast appends; the
	 * caller must call notifyDataSetChanged after either.
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		private LinkedList<KBModel> mInfos;
		private XListView mListView;

		public StaggeredAdapter(Context context, XListView xListView) {
			mContext = context;
			mInfos = new LinkedList<KBModel>();
			mListView = xListView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			KBModel duitangInfo = mInfos.get(position);
			// Rows are inflated only when no recycled view is passed in; the holder caches the
			// child views through setTag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_pla_item, null);
				ViewHolder holder = new ViewHolder();
				holder.imageView = (PLARoundCornerImageView) convertView.findViewById(R.id.imagev_pic);
				holder.contentView = (TextView) convertView.findViewById(R.id.textv_content);
				holder.ydsView = (TextView) convertView.findViewById(R.id.text_yd_num);
				holder.timeView = (TextView) convertView.findViewById(R.id.text_time);

				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.contentView.setText(duitangInfo.getKb_title());
			// Rows whose read flag is 1 get the second text colour, and all others the first.
			if (Integer.valueOf(duitangInfo.getKb_isread()) == 1) {
				holder.contentView.setTextColor(getActivity().getResources().getColor(R.color.kb_list_text_color02));
			} else {
				holder.contentView.setTextColor(getActivity().getResources().getColor(R.color.kb_list_text_color01));
			}
			holder.ydsView.setText("阅读(" + duitangInfo.getKb_read_num() + ")");
			String kb_time = duitangInfo.getKb_time();
			// kb_time is parsed as epoch milliseconds and shown as month.day in the default time
			// zone. A non-numeric value throws NumberFormatException.
			long time = Long.parseLong(kb_time);
			Date date = new Date(time);
			SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
			holder.timeView.setText(sdf.format(date).toString());
			// Only the first comma-separated path is used. An empty pic string splits to "", which
			// contains no "http", so the placeholder image is shown.
			String imgpath = duitangInfo.getKb_pic().split(",")[0];
			if (imgpath.indexOf("http") > -1) {
				DownPic downpic = new DownPic();
				downpic.execute(holder.imageView, imgpath);
			} else {
				holder.imageView.setImageResource(R.drawable.pla_nopic);
			}
			return convertView;
		}

		class ViewHolder {
			PLARoundCornerImageView imageView;
			TextView contentView;
			TextView ydsView, timeView;

		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mInfos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0.
			return 0;
		}

		public void addItemLast(List<KBModel> datas) {
			mInfos.addAll(datas);
		}

		/**
		 * Replaces every row instead of inserting at the top: the list is cleared, then each given
		 * row is copied in order.
		 */
		public void addItemTop(List<KBModel> datas) {
			mInfos.removeAll(mInfos);
			for (KBModel info : datas) {
				mInfos.add(info);
			}
		}

		public KBModel getInfo(int indexid) {
			return mInfos.get(indexid);
		}

		/**
		 * Last row's time, used as the load-more cursor, or the current time from DateUtils when
		 * the adapter is empty.
		 */
		public String endTime() {
			String kb_time = "";
			if (getCount() > 0) {
				KBModel duitangInfo = mInfos.get(getCount() - 1);
				kb_time = duitangInfo.getKb_time();
			} else {
				kb_time = DateUtils.getFulltime();
			}
			return kb_time;
		}

	}

	/**
	 * Recomputes footer visibility on every scroll event from the size of the last favorites page.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (endListNum < listNum) {
			moreView.setVisibility(View.GONE);
		} else {
			moreView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println("data=" + listView_food.getLastVisiblePosition() + "===" + (listView_food.getCount() - 1));
		// Loads the next favorites page only when all hold: scrolling has stopped, the last
		// visible position is the footer (getCount includes it), the last page was full, tab 3 is
		// selected, and no load is in flight.
		if (scrollState == SCROLL_STATE_IDLE && listView_food.getLastVisiblePosition() == listView_food.getCount() - 1
				&& endListNum == listNum && curTabType == 3 && pg.getVisibility() != View.VISIBLE) {
			// 加载更多
			// The spinner shows until the page's reply, and no second load starts till then.
			pg.setVisibility(View.VISIBLE);
			// The request starts 2 seconds after the spinner appears.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getMyKBFavInfoNetDate();
				}
			}, 2000);
		}

	}

	/**
	 * Tab 4 loader. A cached tag list is laid out at once; otherwise the request carries an
	 * encrypted empty string, and each reply row supplies a tag id and name.
	 */
	private void getTagNetDate() {
		if (mCommonKBTypeData.size() > 0) {
			addFeilei();
		} else {
			String realJsonValue = "";
			System.out.println("realJsonValue=" + realJsonValue);
			RequestParams liparam = null;
			try {
				liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
				System.out.println("data=" + liparam.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			QingbiRestClient.get("/tag/index?", liparam, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
					// Dismisses whatever dialog progressDialog last held.
					if (progressDialog != null)
						progressDialog.dismiss();
					String response = new String(responseBody);
					try {
						String responseString = AesUtil.decrypt(response);
						System.out.println("response=" + response);
						System.out.println("responseString=" + responseString);
						JSONObject jsonobj = new JSONObject(responseString);
						if (jsonobj.getString("status").equals("success")) {
							JSONArray jsonArray = jsonobj.getJSONArray("data");

							// Tab 4 chosen again while the request was out sent it twice; each
							// reply replaces the list.
							mCommonKBTypeData.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject oj = jsonArray.getJSONObject(i);
								KBModel item = new KBModel();
								item.setKb_id(oj.getString("article_tag_id"));
								item.setKb_title(oj.getString("tag"));

								mCommonKBTypeData.add(item);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();

					}
					// Runs even when parsing failed, so the buttons reflect whatever is in the tag
					// list.
					addFeilei();
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					if (progressDialog != null)
						progressDialog.dismiss();
					QingbiCommon.showAlerDialog(getActivity(), "网络连接失败");
				}
			});
		}
	}

	/**
	 * Only the tag buttons from addFeilei register this listener. Their Integer tag becomes the
	 * "tag" extra and their text becomes the title.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), KBListActivity.class);
		intent.putExtra("tag", Integer.valueOf(v.getTag().toString()));
		Button b = (Button) v;
		String buttonText = b.getText().toString();
		intent.putExtra("title", buttonText);
		startActivity(intent);
	}

	/**
	 * Tab 2 loader: empties the shared list, then requests grouped hot articles for this device
	 * from the v3 hot endpoint.
	 */
	private void getHotInfo() {
		if (mCommonKBFavData.size() > 0) {
			mCommonKBFavData.removeAll(mCommonKBFavData);
			curAdapter.notifyDataSetChanged();
		}
		if (!Util.checkNet(getActivity())) {
			rlayout_noinfo.setVisibility(View.GONE);
			rlayout_nonet.setVisibility(View.VISIBLE);
		} else {
			rlayout_nonet.setVisibility(View.GONE);
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("正在获取...");
			String realJsonValue = null;
			try {
				realJsonValue = new JSONStringer().object().key("device_id").value(QingbiRestClient.getMyUUID(getActivity()))
						.endObject().toString();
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
			QingbiRestClient.get("/article/v3/waterfall/hot?", liparam, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
					// Tabs 2 and 3 share the list: a reply that lands after the other tab was
					// chosen is dropped.
					if (curTabType != 2)
						return;
					String response = new String(responseBody);
					List<KBModel> duitangs = new ArrayList<KBModel>();
					try {
						String responseString = AesUtil.decrypt(response);
						System.out.println("response=" + response);
						System.out.println("responseString=" + responseString);
						JSONObject jsonobj = new JSONObject(responseString);
						if (jsonobj.getString("status").equals("success")) {
							JSONArray jsonArray = jsonobj.getJSONArray("data");

							// Each group with at least one article becomes a type 4 header row
							// followed by its articles as type 5 rows, each row carrying the
							// group's days. Groups with no articles are skipped. For example,
							// groups of 3 and 0 articles give 4 rows.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject oj = jsonArray.getJSONObject(i);
								JSONArray jsonArray2 = oj.getJSONArray("articles");
								if (jsonArray2.length() > 0) {
									KBModel item = new KBModel();
									item.setKb_viewtype(4);
									item.setArticle_item_name(oj.getString("name"));
									item.setDays(oj.getString("days"));
									item.setHas_more(oj.getString("has_more"));
									mCommonKBFavData.add(item);
									for (int j = 0; j < jsonArray2.length(); j++) {
										JSONObject oj2 = jsonArray2.getJSONObject(j);
										KBModel item1 = new KBModel();
										item1.setKb_viewtype(5);
										String path2 = oj2.getString("pic_paths");
										item1.setDays(oj.getString("days"));
										item1.setKb_pic(path2);
										item1.setKb_id(oj2.getString("article_id"));
										item1.setKb_title(oj2.getString("title"));
										item1.setKb_time(oj2.getString("publish_ts"));
										item1.setKb_isread(oj2.getString("is_read"));
										item1.setKb_read_num(oj2.getString("read_num"));
										mCommonKBFavData.add(item1);
									}
								}
							}
							curAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();

					}
					// The empty panel shows when no rows were added, including after a parse
					// error.
					if (mCommonKBFavData.size() == 0) {
						rlayout_noinfo.setVisibility(View.VISIBLE);
					} else {
						rlayout_noinfo.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					if (progressDialog != null)
						progressDialog.dismiss();
					QingbiCommon.showAlerDialog(getActivity(), "网络连接失败");
					if (mCommonKBFavData.size() == 0) {
						rlayout_noinfo.setVisibility(View.VISIBLE);
					} else {
						rlayout_noinfo.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFinish() {
					Log.i("hck", "onFinish");
				}
			});
		}
	}

}
