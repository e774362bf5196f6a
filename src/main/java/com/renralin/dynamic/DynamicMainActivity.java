/*
 * Shows one class's shared timeline as a pull-to-refresh, paged list and lets the user like,
 * unlike, comment on, reply to and delete comments on a row. A load starts in firstLoadin, goes
 * through getMessageCount and then getNetlist, and stages rows in mlistData_ls. Only after a page
 * parses fully does it copy every staged row into mlistData, the list the adapter was built with,
 * and post LOAD_DATA_FINISH to the handler. Each request sends a JSON object encrypted by AesUtil
 * as the single "data" parameter, then decrypts the reply and checks its "status" for "success".
 * Row actions reach this class through the CommentListener callbacks, which record the target row
 * in selId and share_id before any request. Replies to those requests go to anyInfoChange, which
 * swaps in the returned row at selId.
 */
package com.renralin.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.adapter.CommentListener;
import com.renralin.adapter.DynamicMainListAdapter;
import com.renralin.common.QingbiCommon;
import com.renralin.customview.CustomListView;
import com.renralin.customview.CustomListView.OnLoadListener;
import com.renralin.customview.CustomListView.OnRefreshListener;
import com.renralin.http.QingbiRestClient;
import com.renralin.model.CommentModel;
import com.renralin.model.DynamicModel;
import com.renralin.utils.AesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DynamicMainActivity extends Activity implements CommentListener, OnScrollListener {
	private Context context = this;
	/**
	 * Rows the adapter was given at creation. They are refilled in place from the staging list
	 * after each successful page, never reassigned.
	 */
	private List<DynamicModel> mlistData = new ArrayList<DynamicModel>();
	/**
	 * Staging list that holds every row loaded since the last refresh: an optional message-count
	 * row, then all timeline pages in request order.
	 */
	private List<DynamicModel> mlistData_ls = new ArrayList<DynamicModel>();
	private DynamicMainListAdapter curAdapter;
	private CustomListView mListView;
	/**
	 * List position of the last visible row, written by onScroll and read by onScrollStateChanged.
	 */
	private int lastItem;
	/**
	 * Next page number to request. firstLoadin resets it to 1, and it goes up only after a page
	 * parses without error.
	 */
	private int curPage = 1;
	/**
	 * Number of timeline rows in the most recent page; 0 until the first page arrives.
	 */
	private int curPageNum = 0;
	/**
	 * Shared by every request; each response handler dismisses whichever dialog is stored here
	 * when it returns.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Target of the next comment, like or delete request, set by the CommentListener callbacks. An
	 * empty reply_user_id means a top-level comment.
	 */
	private String share_id, reply_user_id;
	private int selId;// 要刷新的item
	/**
	 * Message code the timeline callback posts once mlistData has been refilled.
	 */
	private static final int LOAD_DATA_FINISH = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dynamic_main);
		ImageButton imgbtn_top_left = (ImageButton) this.findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button imgbtn_top_Right = (Button) this.findViewById(R.id.imgbtn_top_right);
		imgbtn_top_Right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, RankIngActivity.class);
				startActivity(intent);
			}
		});

		// The adapter reports row actions back to this activity through the four CommentListener
		// methods below.
		curAdapter = new DynamicMainListAdapter(this, mlistData);
		curAdapter.setCommentListener(this);
		mListView = (CustomListView) this.findViewById(R.id.listview_qingbi);
		mListView.setAdapter(curAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header and footer rows report id -1, so taps on them do nothing. position - 1
				// skips the header at position 0 to reach the data index.
				if (id != -1) {
					try {
						DynamicModel cm = mlistData.get(position - 1);
						// Type "0" is the message-count row built in getMessageCount; every
						// timeline row is type "1". A parse or index error is caught, and the tap
						// is then ignored.
						if (Integer.valueOf(cm.getIs_type()) == 0) {
							Intent intent = new Intent(DynamicMainActivity.this, DynamicMessageActivity.class);
							startActivity(intent);
						} else {
							Intent i = new Intent(DynamicMainActivity.this, DynamicDetailsActivity.class);
							i.putExtra("share_id", cm.getShare_id());
							startActivityForResult(i,1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Pull-down restarts the whole load from page 1; the load-more footer asks for the page in
		// curPage and appends it.
		mListView.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				Log.e("DynamicFragment", "onRefresh");
				firstLoadin();
			}
		});
		mListView.setonLoadListener(new OnLoadListener() {
			public void onLoad() {
				Log.e("DynamicFragment", "onLoad");
				loadMoreData();
			}
		});
	}

	/**
	 * Opens the comment dialog for a new top-level comment on refer_id. tag must be the row's data
	 * index, because anyInfoChange writes the returned row there.
	 */
	@Override
	public void addComment(String refer_id, int tag) {
		selId = tag;
		share_id = refer_id;
		reply_user_id = "";
		inputTitleDialog("评论");
	}

	/**
	 * Opens the same dialog, but the comment is sent as a reply to replyuserid, with rName shown
	 * in the hint.
	 */
	@Override
	public void replyComment(String refer_id, String commentid, String user_id, String replyuserid, String rName, int tag) {
		selId = tag;
		share_id = refer_id;
		reply_user_id = replyuserid;
		inputTitleDialog("回复" + rName + ":");
	}

	/**
	 * Sends the delete at once, with no confirmation step. The reply replaces row tag.
	 */
	@Override
	public void delComment(String commentid, String refer_id, int tag) {
		selId = tag;
		share_id = refer_id;
		delCommentNet(commentid);
	}

	/**
	 * isup is the row's current like state: 1 sends a DELETE to remove the like, and any other
	 * value sends a POST to add one.
	 */
	@Override
	public void zanDynamicOne(String refer_id, int tag, int isup) {
		selId = tag;
		share_id = refer_id;
		if (isup == 1) {
			deleteZanNet();
		} else {
			postZanNet();
		}
	}

	/**
	 * Position of the last visible row. For example, first visible 12 with 9 rows shown gives 20.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With the header at position 0, data row N sits at position N. So lastItem equals the
		// adapter count once the last data row is on screen and scrolling stops.
		if ((lastItem == curAdapter.getCount()) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
			// A page with fewer than 10 rows is taken as the end of the timeline, so no further
			// page is asked for.
			if (curPageNum > 9) {
				Log.e("", "load more");
				loadMoreData();
			}
		}
	}

	private void loadMoreData() {
		getNetlist();
	}

	/**
	 * Resets paging and the staging list, then clears the load-more footer's text. mlistData keeps
	 * its old rows until the new first page succeeds.
	 */
	private void firstLoadin() {
		curPage = 1;
		mlistData_ls.removeAll(mlistData_ls);
		mListView.getLoadMoreView().setText("");
		// getMessageCount always continues into getNetlist, so the message-count row is staged
		// ahead of the timeline rows.
		getMessageCount();
	}

	/**
	 * Asks for page curPage and appends its rows to the staging list.
	 */
	private void getNetlist() {// 第一次加载，上拉或下拉刷新
		String realJsonValue = null;
		try {
			// Builds the body {"page", "clazz_id", "user_id"}. If building fails, the value stays
			// null.
			realJsonValue = new JSONStringer().object().key("page").value(curPage).key("clazz_id").value(QingbiCommon.getMyClazzId(context)).key("user_id")
					.value(QingbiCommon.getMyUserID(context)).endObject().toString();

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue=" + realJsonValue);
		// reqest
		RequestParams liparam = null;
		try {
			// The encrypted JSON goes out as one "data" parameter; the reply comes back encrypted
			// and is decrypted below.
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		QingbiRestClient.get("/clazz/timeline?", liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (progressDialog != null)
					progressDialog.dismiss();
				String response = new String(responseBody);
				mListView.onRefreshComplete();
				// Staging size before this page, used by the catch block to roll back a
				// half-parsed page.
				final int staged = mlistData_ls.size();
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response=" + response);
					System.out.println("responseString=" + responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					// A non-success status shows the server's message and leaves paging and both
					// lists unchanged.
					if (jsonobj.getString("status").equals("success")) {
						JSONArray jsonArray = jsonobj.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject oj = jsonArray.getJSONObject(i);
							anyInfo(oj);
						}
						// Reached only when every row parsed. For example, after page 1 returns 10
						// rows, curPage is 2 and curPageNum is 10.
						curPage++;
						curPageNum = jsonArray.length();
						mListView.setcurPageNum(curPageNum);

						// The shown list becomes a full copy of the staging list, so it holds
						// every page since the last refresh, not just the new one.
						mlistData.removeAll(mlistData);
						mlistData.addAll(mlistData_ls);
						handler.sendEmptyMessage(LOAD_DATA_FINISH);
					} else {
						QingbiCommon.showAlerDialog(context, jsonobj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The page's rows staged before the failure go; the page is asked for again.
					mlistData_ls.subList(staged, mlistData_ls.size()).clear();
					// Only a failure on the first page shows an alert; a failed later page is
					// dropped silently and can be asked for again.
					if (curPage == 1) {
						QingbiCommon.showAlerDialog(context, "网络超时异常");
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (progressDialog != null)
					progressDialog.dismiss();
				// Same rule as above: only the initial load reports a lost connection. Both
				// callbacks end the refresh spinner.
				if (curPage == 1) {
					QingbiCommon.showAlerDialog(context, "网络连接失败");
				}
				mListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Turns one timeline object into a type "1" row and appends it to the staging list. A missing
	 * key throws JSONException, which aborts the whole page in getNetlist.
	 */
	private void anyInfo(JSONObject oj) throws JSONException {
		DynamicModel item = new DynamicModel();
		// Type "1" marks a timeline row, so a tap opens its details screen.
		item.setIs_type("1");
		item.setUser_id(oj.getString("user_id"));
		item.setShare_id(oj.getString("share_id"));
		item.setShare_time(oj.getString("share_time"));
		item.setContent(oj.getString("content"));
		item.setCoin_info(oj.getString("coin_info"));
		item.setCalory_info(oj.getString("calory_info"));
		item.setIs_up(oj.getString("is_up"));// 0不赞，1赞过
		item.setUps(oj.getString("ups"));// 0没有人赞过
		JSONArray commentArray = oj.getJSONArray("comments");
		for (int j = 0; j < commentArray.length(); j++) {
			JSONObject coj = commentArray.getJSONObject(j);
			CommentModel commentItem = new CommentModel();
			commentItem.setUser_id(coj.getString("user_id"));
			commentItem.setComment_id(coj.getString("comment_id"));
			commentItem.setContent(coj.getString("content"));
			commentItem.setReply_user_id(coj.getString("reply_user_id"));
			commentItem.setCreate_ts(coj.getString("create_ts"));
			commentItem.setRealname(coj.getString("realname"));
			commentItem.setReply_realname(coj.getString("reply_realname"));
			item.getComments().add(commentItem);
		}
		// Appended only after all of its comments parsed, so a failure never stages a partial row.
		mlistData_ls.add(item);// 加载列表
	}

	/**
	 * Stages a type "0" row when the user has unread messages, then loads the timeline.
	 */
	private void getMessageCount() {// 第一次加载，上拉或下拉刷新
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object().key("user_id").value(QingbiCommon.getMyUserID(context)).endObject().toString();

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue=" + realJsonValue);
		// reqest
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		QingbiRestClient.get("/clazz/message/count?", liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response=" + response);
					System.out.println("responseString=" + responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					if (jsonobj.getString("status").equals("success")) {
						int message_count = jsonobj.getJSONObject("data").getInt("message_count");
						// A count of 0 adds no row, so the timeline starts at data index 0.
						if (message_count > 0) {
							DynamicModel item = new DynamicModel();
							item.setIs_type("0");
							item.setMsg_count(String.valueOf(message_count));
							mlistData_ls.add(item);// 加载列表
						}
					} else {
						QingbiCommon.showAlerDialog(context, jsonobj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after success, a bad status and a parse error alike, so the timeline loads
				// even when the count request fails.
				getNetlist();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				getNetlist();
			}
		});
	}

	/**
	 * Sends the comment text for share_id with reply_user_id (empty for a top-level comment). The
	 * reply holds the updated row for selId.
	 */
	private void postCommentNet(String inputInfo) {// 发表评论
		progressDialog = ProgressDialog.show(context, "", "正在请求网络...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		String realJsonValue = null;
		try {
			// share_id and reply_user_id are read here, at send time, so they reflect the most
			// recent CommentListener callback.
			realJsonValue = new JSONStringer().object().key("share_id").value(share_id).key("reply_user_id").value(reply_user_id).key("content").value(inputInfo)
					.key("user_id").value(QingbiCommon.getMyUserID(context)).endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue=" + realJsonValue);
		// reqest
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		QingbiRestClient.post("/clazz/comment?", liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (progressDialog != null)
					progressDialog.dismiss();
				String response = new String(responseBody);
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response=" + response);
					System.out.println("responseString=" + responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					if (jsonobj.getString("status").equals("success")) {
						JSONObject oj = jsonobj.getJSONObject("data");
						// data holds the whole updated row, comments included, not just the new
						// comment.
						anyInfoChange(oj);// 第i个item更新
					} else {
						QingbiCommon.showAlerDialog(context, jsonobj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context, "网络超时异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (progressDialog != null)
					progressDialog.dismiss();
				QingbiCommon.showAlerDialog(context, "网络连接失败");
			}
		});
	}

	/**
	 * Adds the user's like to share_id with a POST to the same path deleteZanNet uses with DELETE.
	 */
	private void postZanNet() {// 赞
		progressDialog = ProgressDialog.show(context, "", "正在请求网络...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object().key("share_id").value(share_id).key("user_id").value(QingbiCommon.getMyUserID(context)).endObject()
					.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue=" + realJsonValue);
		// reqest
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		QingbiRestClient.post("/clazz/up?", liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (progressDialog != null)
					progressDialog.dismiss();
				String response = new String(responseBody);
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response=" + response);
					System.out.println("responseString=" + responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					if (jsonobj.getString("status").equals("success")) {
						JSONObject oj = jsonobj.getJSONObject("data");
						anyInfoChange(oj);// 第i个item更新
					} else {
						QingbiCommon.showAlerDialog(context, jsonobj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context, "网络连接失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (progressDialog != null)
					progressDialog.dismiss();
				QingbiCommon.showAlerDialog(context, "网络连接失败");
			}
		});
	}

	/**
	 * Removes the user's like from share_id. The reply, like the one for postZanNet, carries the
	 * refreshed row.
	 */
	private void deleteZanNet() {// 取消赞
		progressDialog = ProgressDialog.show(context, "", "正在请求网络...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object().key("share_id").value(share_id).key("user_id").value(QingbiCommon.getMyUserID(context)).endObject()
					.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue=" + realJsonValue);
		// reqest
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		QingbiRestClient.delete("/clazz/up?", liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (progressDialog != null)
					progressDialog.dismiss();
				String response = new String(responseBody);
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response=" + response);
					System.out.println("responseString=" + responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					if (jsonobj.getString("status").equals("success")) {
						JSONObject oj = jsonobj.getJSONObject("data");
						anyInfoChange(oj);// 第i个item更新
					} else {
						QingbiCommon.showAlerDialog(context, jsonobj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context, "网络连接失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (progressDialog != null)
					progressDialog.dismiss();
				QingbiCommon.showAlerDialog(context, "网络连接失败");
			}
		});
	}

	/**
	 * Deletes commentid from share_id; the server returns the row without it.
	 */
	private void delCommentNet(String commentid) {// 删除评论
		progressDialog = ProgressDialog.show(context, "", "正在请求网络...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object().key("comment_id").value(commentid).key("share_id").value(share_id).key("user_id")
					.value(QingbiCommon.getMyUserID(context)).endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue=" + realJsonValue);
		// reqest
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		QingbiRestClient.delete("/clazz/comment?", liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (progressDialog != null)
					progressDialog.dismiss();
				String response = new String(responseBody);
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response=" + response);
					System.out.println("responseString=" + responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					if (jsonobj.getString("status").equals("success")) {
						JSONObject oj = jsonobj.getJSONObject("data");
						anyInfoChange(oj);// 第i个item更新
					} else {
						QingbiCommon.showAlerDialog(context, jsonobj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context, "网络超时异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (progressDialog != null)
					progressDialog.dismiss();
				QingbiCommon.showAlerDialog(context, "网络连接失败");
			}
		});
	}

	/**
	 * Parses the same row shape as anyInfo. It replaces the row at selId in mlistData and in the
	 * staging list, so the caller must have set selId to that row's data index before the request.
	 */
	private void anyInfoChange(JSONObject oj) throws JSONException {
		DynamicModel item = new DynamicModel();
		item.setIs_type("1");
		item.setUser_id(oj.getString("user_id"));
		item.setShare_id(oj.getString("share_id"));
		item.setShare_time(oj.getString("share_time"));
		item.setContent(oj.getString("content"));
		item.setCoin_info(oj.getString("coin_info"));
		item.setCalory_info(oj.getString("calory_info"));
		item.setIs_up(oj.getString("is_up"));// 0不赞，1赞过
		item.setUps(oj.getString("ups"));// 0没有人赞过
		JSONArray commentArray = oj.getJSONArray("comments");
		for (int j = 0; j < commentArray.length(); j++) {
			JSONObject coj = commentArray.getJSONObject(j);
			CommentModel commentItem = new CommentModel();
			commentItem.setUser_id(coj.getString("user_id"));
			commentItem.setComment_id(coj.getString("comment_id"));
			commentItem.setContent(coj.getString("content"));
			commentItem.setReply_user_id(coj.getString("reply_user_id"));
			commentItem.setCreate_ts(coj.getString("create_ts"));
			commentItem.setRealname(coj.getString("realname"));
			commentItem.setReply_realname(coj.getString("reply_realname"));
			item.getComments().add(commentItem);
		}
		// Both lists must change. The next page copies the staging list over mlistData, which
		// would otherwise bring back the old row. Both share the same indexes because mlistData is
		// a copy of the staging list. An out-of-range selId throws, and the caller's catch shows
		// an alert.
		mlistData.set(selId, item);// 加载列表
		mlistData_ls.set(selId, item);
		// Redraws only the changed row rather than the whole list.
		updateView(selId);
	}

	/**
	 * Rebinds the on-screen view for data index itemIndex, then tells the adapter its data
	 * changed.
	 */
	public void updateView(int itemIndex) {
		// The list's header row is position 0, so data index i sits at position i + 1.
		int visiblePosition = mListView.getFirstVisiblePosition() - 1;
		// For example, first visible position 3 gives visiblePosition 2: item 5 is child 3, and
		// item 1 gives -1, so it is skipped. The lists already hold the new row either way.
		if (itemIndex - visiblePosition >= 0) {
			View view = mListView.getChildAt(itemIndex - visiblePosition);
			curAdapter.getView(itemIndex, view, mListView);
			curAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Asks for comment text with hint aHint. OK sends a non-empty comment, Cancel just closes.
	 */
	private void inputTitleDialog(String aHint) {
		final EditText commentInput = new EditText(context);
		commentInput.setFocusable(true);
		commentInput.setHint(aHint);
		Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(getString(R.string.record_save_dialog_title))
				.setIcon(R.drawable.ic_launcher)
				.setView(commentInput)
				.setNegativeButton(getString(R.string.record_save_dialog_cancel), null);
		builder.setPositiveButton(getString(R.string.record_save_dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Empty text is refused with an alert, and no request goes out.
				String comment = commentInput.getText().toString();
				if (comment.length() > 0) {
					postCommentNet(comment);
				} else {
					QingbiCommon.showAlerDialog(context, "评论内容不能为空");
				}
			}
		});
		builder.show();
	}

	/**
	 * Created with the activity, so its messages run on the main thread, where list and adapter
	 * updates are made.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				mListView.onLoadComplete();
				if (curAdapter != null) {
					curAdapter.notifyDataSetChanged();
				}
				// Hands the new row count to the list view along with the page size given in
				// getNetlist.
				mListView.setcurAdapter_count(curAdapter.getCount());
				break;
			}
		}
	};

	/**
	 * Every return to this screen, including from the details screen, reloads from page 1 and
	 * scrolls to the top.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The timeline callbacks in getNetlist dismiss this dialog. Cancel is off for outside
		// touches, so it stays up until a reply or failure.
		progressDialog = ProgressDialog.show(context, "", "正在获取数据...");
		progressDialog.setCanceledOnTouchOutside(false);
		if (mlistData.size() > 0)
			mListView.setSelection(0);
		// Starts the load chain getMessageCount, then getNetlist.
		firstLoadin();
		StatService.onPageStart(this, "记录-动态首页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the statistics page that onResume opened, under the same label.
		StatService.onPageEnd(this, "记录-动态首页");
	}
}
