/*
 * Shows the class timeline in a pull-to-refresh list and sends comments, replies, comment
 * deletions and likes for its rows. Each request puts its fields in a JSON object, encrypts it
 * with AesUtil into a single data parameter, and decrypts the reply. The reply's data is used only
 * when its status is "success". A load runs as a chain: firstLoadin resets paging, getMessageCount
 * may stage an unread-message row, and getNetlist then appends a page to mlistData_ls and copies
 * that list into mlistData. Row actions arrive through CommentListener with a row index, which is
 * kept in selId with share_id and reply_user_id. The reply to each action replaces that row
 * through anyInfoChange.
 */
package com.renralin.dynamic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.adapter.CommentListener;
import com.renralin.adapter.DynamicMainListAdapter;
import com.renralin.common.QingbiCommon;
import com.renralin.customview.CustomListView;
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

/**
 * Takes row actions from the adapter as a CommentListener and scroll events as an
 * OnScrollListener; the network callbacks and list updates all share the fields below.
 */
public class DynamicFragment extends Fragment implements CommentListener, AbsListView.OnScrollListener {
	
	private View fragmentView;
	private DynamicMainListAdapter curAdapter;
	/**
	 * Holds whichever dialog was shown last; every request's callbacks dismiss the dialog through
	 * this field.
	 */
	private ProgressDialog progressDialog;
	private CustomListView mListView;
	/**
	 * The list handed to the adapter in onCreateView; it is cleared and refilled in place and
	 * never reassigned, so the adapter keeps the same instance.
	 */
	private List<DynamicModel> mlistData = new ArrayList<DynamicModel>();
	/**
	 * Collects every row since the last firstLoadin: the optional message row first, then each
	 * page in order; it is copied over mlistData after each successful page.
	 */
	private List<DynamicModel> mlistData_ls = new ArrayList<DynamicModel>();
	/**
	 * Next page to request: 1 after a reset, and raised by one only after a page parses fully.
	 */
	private int curPage = 1;
	/**
	 * Entry count of the last page loaded; onScrollStateChanged loads more only when it is above
	 * 9.
	 */
	private int curPageNum = 0;
	private View moreView;
	/**
	 * Position of the last visible row, set in onScroll.
	 */
	private int lastItem;
	private static final int LOAD_DATA_FINISH = 1;
	/**
	 * Data index, taken from the adapter's tag, of the row that the pending comment, reply,
	 * deletion or like will replace.
	 */
	private int selId;
	private TextView tv_load_more;
	private ProgressBar pb_load_progress;

	/**
	 * share_id and reply_user_id are set by the CommentListener callbacks before the dialog or
	 * request that reads them; a deletion or like leaves reply_user_id as it was.
	 */
	private String share_id;
	private String reply_user_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		fragmentView = inflater.inflate(R.layout.activity_dynamic_main,container, false);
		Button imgbtn_top_left=(Button)fragmentView.findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent=new Intent(getActivity(),RankIngActivity.class);
				startActivity(intent);
			}
	     });
		// The fragment itself receives the adapter's comment, reply, delete and like actions.
		curAdapter = new DynamicMainListAdapter(getActivity(),mlistData);
		curAdapter.setCommentListener(this);
		mListView = (CustomListView)fragmentView.findViewById(R.id.listview_qingbi);
		mListView.setAdapter(curAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// Rows whose id is -1 carry no data and are ignored; arg2 - 1 turns the list
				// position into a data index because position 0 is the header row.
				if (arg3 != -1) {
					try {
						DynamicModel cm = mlistData.get(arg2-1);
						// A type 0 row is the message-count row staged by getMessageCount and
						// opens the message screen; any other row opens its share's details, keyed
						// by share_id, with request code 1.
						if (Integer.valueOf(cm.getIs_type())==0) {
							Intent intent=new Intent(getActivity(),DynamicMessageActivity.class);
							startActivity(intent);
						}else{
							Intent i = new Intent(getActivity(),DynamicDetailsActivity.class);
							i.putExtra("share_id", cm.getShare_id());
							startActivityForResult(i, 1);
						}
					} 
					catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
	    });
		// Pull-to-refresh reloads from page 1 through the same chain as onResume, but without the
		// progress dialog.
		mListView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.e("DynamicFragment","onRefresh");
			    firstLoadin();
			}
			});
			/*加载更多*/
		mListView.setonLoadListener(new CustomListView.OnLoadListener() {
				@Override
				public void onLoad() {
					Log.e("DynamicFragment","onLoad");
					loadMoreData();
				}
			});
		
		return fragmentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Shown on every resume, so returning from the details or message screen also reloads;
		// only getNetlist's callbacks dismiss it.
		progressDialog = ProgressDialog.show(getActivity(), "", "正在获取数据...");
		progressDialog.setCanceledOnTouchOutside(false);
		if(mlistData.size()>0){
		     mListView.setSelection(0);
		 }
		firstLoadin();
	}
	
	@Override
	public void addComment(String refer_id,int tag) {
		selId=tag;
		share_id=refer_id;
		reply_user_id="";
		inputTitleDialog("评论");
	}
	
	@Override
	public void replyComment(String refer_id,String commentid,String user_id,String replyuserid,String rName,int tag) {
		selId=tag;
		share_id=refer_id;
		reply_user_id=replyuserid;
		inputTitleDialog("回复"+rName+":");
	}
	
	@Override
	public void delComment(String commentid,String refer_id,int tag) {
		selId=tag;
		share_id=refer_id;
		delCommentNet(commentid);
	}
	
	@Override
	public void zanDynamicOne(String refer_id,int tag,int isup){
		selId=tag;
		share_id=refer_id;
		if(isup==1){
			deleteZanNet();
		}else{
			postZanNet();
		}
	}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
        // Example: first visible row 20 with 6 rows visible gives lastItem 25.
        lastItem = firstVisibleItem +visibleItemCount - 1;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only when scrolling stops, lastItem equals the adapter's count, and the last
        // page held at least 10 entries; a page of 7 entries means nothing more is requested.
        if (lastItem == curAdapter.getCount()&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&curPageNum>9){
        	Log.e("", "load more");
        	loadMoreData();
        }
    }
	
	/**
	 * Uses curPage as the last successful load left it, so a failed page is requested again.
	 */
	private void loadMoreData(){
		getNetlist();
	}

    private void firstLoadin(){
		curPage = 1; // 设置默认显示第一页
		// The staging list is emptied before getMessageCount, so the message row, if any, lands at
		// index 0 ahead of page 1.
		mlistData_ls.removeAll(mlistData_ls);
		// Clears the footer's load-more text.
		mListView.getLoadMoreView().setText("");
		// getNetlist is started from getMessageCount's callbacks and not here, so the count
		// finishes before page 1 is staged.
		getMessageCount();
	}
    
    private void getNetlist(){
    	String realJsonValue = null;
		try {
			// Body is {"page":curPage,"clazz_id":...,"user_id":...}, encrypted into the data
			// parameter.
			realJsonValue = new JSONStringer().object().key("page").value(curPage).key("clazz_id").value(QingbiCommon.getMyClazzId(getActivity())).key("user_id").value(QingbiCommon.getMyUserID(getActivity())).endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		System.out.println("realJsonValue=" + realJsonValue);
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		QingbiRestClient.get("/clazz/timeline?", liparam,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
						// Any reply, good or bad, ends the first-load dialog and the
						// pull-to-refresh spinner.
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						String response = new String(responseBody);
						mListView.onRefreshComplete();
						// Example: 11 rows are staged (the message row plus page 1), and page 2
						// fails on its fourth entry. The catch removes the three new rows, so 11
						// remain and curPage stays 2.
						final int staged = mlistData_ls.size();
						try {
							String responseString = AesUtil.decrypt(response);
							System.out.println("response=" + response);
							System.out.println("responseString=" + responseString);
							JSONObject jsonobj = new JSONObject(responseString);
							// A reply without status success shows the server's message and
							// changes nothing.
							if (jsonobj.getString("status").equals("success")) {
								JSONArray jsonArray = jsonobj.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject oj = jsonArray.getJSONObject(i);
									// getString and getJSONArray throw on a missing key. One
									// incomplete entry ends the parse of the whole page, and the
									// catch below takes over. curPage and mlistData then stay as
									// they were, and the catch takes the entries already added to
									// mlistData_ls out again.
									anyInfo(oj);
								}
								curPage = curPage + 1;

								// An empty page sets curPageNum to 0, which stops
								// onScrollStateChanged from loading more.
								curPageNum = jsonArray.length();
								mListView.setcurPageNum(curPageNum);
								
								// mlistData becomes a full copy of mlistData_ls, so an index means
								// the same row in both lists, which anyInfoChange relies on.
								mlistData.removeAll(mlistData);
								mlistData.addAll(mlistData_ls);

								// The adapter is told through the handler, after mlistData has
								// been refilled.
								handler.sendEmptyMessage(LOAD_DATA_FINISH);
							} else {
								QingbiCommon.showAlerDialog(getActivity(),jsonobj.getString("message"));
							} 
						} catch (Exception e) {
							e.printStackTrace();
							mlistData_ls.subList(staged, mlistData_ls.size()).clear();
							// Only a failed first page shows an alert; a later page fails silently
							// and keeps curPage for a retry.
							if(curPage==1){
								QingbiCommon.showAlerDialog(getActivity(),"网络超时异常");
							}
						}
					}
					@Override
					public void onFailure(int statusCode,Header[] headers, byte[] responseBody,Throwable error) {
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						// As in onSuccess, only page 1 raises an alert; mlistData and curPage stay
						// as they were.
						if(curPage==1){
							QingbiCommon.showAlerDialog(getActivity(),"网络连接失败");
						}
						mListView.onRefreshComplete();
					}
				});
    	
    }
	
	/**
	 * Builds one share row of type 1, with its comments in server order, and appends it to
	 * mlistData_ls; every key is required, so a missing one throws before anything is appended.
	 */
	private void anyInfo(JSONObject oj) throws JSONException{
		DynamicModel item = new DynamicModel();
		item.setIs_type("1");
		item.setUser_id(oj.getString("user_id"));
		item.setShare_id(oj.getString("share_id"));
		item.setShare_time(oj.getString("share_time"));
		item.setContent(oj.getString("content"));
		item.setCoin_info(oj.getString("coin_info"));
		item.setCalory_info(oj.getString("calory_info"));
		item.setIs_up(oj.getString("is_up"));
		item.setUps(oj.getString("ups"));
		JSONArray commentArray = oj.getJSONArray("comments");
		for(int j=0;j<commentArray.length();j++){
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
		mlistData_ls.add(item);
	}
	
	/**
	 * Sends only the user id. On success with a count above 0, a type 0 row holding that count is
	 * staged. Both callbacks go on to getNetlist, so the timeline loads even when the count
	 * request fails.
	 */
	private void getMessageCount(){
    	String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object().key("user_id").value(QingbiCommon.getMyUserID(getActivity())).endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		System.out.println("realJsonValue=" + realJsonValue);
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		QingbiRestClient.get("/clazz/message/count?", liparam,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
						String response = new String(responseBody);
						try {
							String responseString = AesUtil.decrypt(response);
							System.out.println("response=" + response);
							System.out.println("responseString=" + responseString);
							JSONObject jsonobj = new JSONObject(responseString);
							if (jsonobj.getString("status").equals("success")) {
								JSONObject jsonObject = jsonobj.getJSONObject("data");
								int message_count = jsonObject.getInt("message_count");
								// A count of 0 adds no row, so page entries start at index 0 of
								// mlistData_ls.
								if(message_count>0){
									DynamicModel item = new DynamicModel();
									item.setIs_type("0");
									item.setMsg_count(String.valueOf(message_count));
									mlistData_ls.add(item);
								}
							} else {
								QingbiCommon.showAlerDialog(getActivity(),jsonobj.getString("message"));
							} 
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Called after the try block, so a parse error still loads the timeline.
						getNetlist();
					}
					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error) {
						getNetlist();
					}
				});
	}
	
	/**
	 * Sends share_id, reply_user_id, the text and the user id; the reply's data is the updated
	 * share, which replaces row selId.
	 */
	private void postCommentNet(String inputInfo){
    	progressDialog = ProgressDialog.show(getActivity(), "", "正在请求网络...");
    	progressDialog.setCanceledOnTouchOutside(false);
    	progressDialog.show();
    	String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object().key("share_id").value(share_id).key("reply_user_id").value(reply_user_id).key("content").value(inputInfo).key("user_id").value(QingbiCommon.getMyUserID(getActivity())).endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("realJsonValue=" + realJsonValue);
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		QingbiRestClient.post("/clazz/comment?", liparam,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						String response = new String(responseBody);
						try {
							String responseString = AesUtil.decrypt(response);
							System.out.println("response=" + response);
							System.out.println("responseString=" + responseString);
							JSONObject jsonobj = new JSONObject(responseString);
							if (jsonobj.getString("status").equals("success")) {
								JSONObject oj = jsonobj.getJSONObject("data");
								anyInfoChange(oj);
							} else {
								QingbiCommon.showAlerDialog(getActivity(),jsonobj.getString("message"));
							} 
						} catch (Exception e) {
							e.printStackTrace();
							QingbiCommon.showAlerDialog(getActivity(),"网络超时异常");
						}
					}
					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error) {
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						QingbiCommon.showAlerDialog(getActivity(),"网络连接失败");
					}
				});
	}
	
	/**
	 * Adds a like to share_id by POST to /clazz/up; the updated share in the reply replaces row
	 * selId.
	 */
	private void postZanNet(){
    	progressDialog = ProgressDialog.show(getActivity(), "", "正在请求网络...");
    	progressDialog.setCanceledOnTouchOutside(false);
    	progressDialog.show();
    	String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object().key("share_id").value(share_id).key("user_id").value(QingbiCommon.getMyUserID(getActivity())).endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("realJsonValue=" + realJsonValue);
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		QingbiRestClient.post("/clazz/up?", liparam,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						String response = new String(responseBody);
						try {
							String responseString = AesUtil.decrypt(response);
							System.out.println("response=" + response);
							System.out.println("responseString=" + responseString);
							JSONObject jsonobj = new JSONObject(responseString);
							if (jsonobj.getString("status").equals("success")) {
								JSONObject oj = jsonobj.getJSONObject("data");
								anyInfoChange(oj);
							} else {
								QingbiCommon.showAlerDialog(getActivity(),jsonobj.getString("message"));
							} 
						} catch (Exception e) {
							e.printStackTrace();
							QingbiCommon.showAlerDialog(getActivity(),"网络连接失败");
						}
					}
					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error) {
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						QingbiCommon.showAlerDialog(getActivity(),"网络连接失败");
					}
				});
	}
	/**
	 * Removes the like with DELETE, using the same path and body as postZanNet.
	 */
	private void deleteZanNet(){
    	progressDialog = ProgressDialog.show(getActivity(), "", "正在请求网络...");
    	progressDialog.setCanceledOnTouchOutside(false);
    	progressDialog.show();
    	String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object().key("share_id").value(share_id).key("user_id").value(QingbiCommon.getMyUserID(getActivity())).endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("realJsonValue=" + realJsonValue);
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		QingbiRestClient.delete("/clazz/up?", liparam,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						String response = new String(responseBody);
						try {
							String responseString = AesUtil.decrypt(response);
							System.out.println("response=" + response);
							System.out.println("responseString=" + responseString);
							JSONObject jsonobj = new JSONObject(responseString);
							if (jsonobj.getString("status").equals("success")) {
								JSONObject oj = jsonobj.getJSONObject("data");
								anyInfoChange(oj);
							} else {
								QingbiCommon.showAlerDialog(getActivity(),jsonobj.getString("message"));
							} 
						} catch (Exception e) {
							e.printStackTrace();
							QingbiCommon.showAlerDialog(getActivity(),"网络连接失败");
						}
					}
					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error) {
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						QingbiCommon.showAlerDialog(getActivity(),"网络连接失败");
					}
				});
	}
	
	/**
	 * Deletes commentid from share_id with DELETE on /clazz/comment; the share in the reply
	 * replaces row selId.
	 */
	private void delCommentNet(String commentid){
    	progressDialog = ProgressDialog.show(getActivity(), "", "正在请求网络...");
    	progressDialog.setCanceledOnTouchOutside(false);
    	progressDialog.show();
    	String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object().key("comment_id").value(commentid).key("share_id").value(share_id).key("user_id").value(QingbiCommon.getMyUserID(getActivity())).endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("realJsonValue=" + realJsonValue);
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		QingbiRestClient.delete("/clazz/comment?", liparam,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						String response = new String(responseBody);
						try {
							String responseString = AesUtil.decrypt(response);
							System.out.println("response=" + response);
							System.out.println("responseString=" + responseString);
							JSONObject jsonobj = new JSONObject(responseString);
							if (jsonobj.getString("status").equals("success")) {
								JSONObject oj = jsonobj.getJSONObject("data");
								anyInfoChange(oj);
							} else {
								QingbiCommon.showAlerDialog(getActivity(),jsonobj.getString("message"));
							} 
						} catch (Exception e) {
							e.printStackTrace();
							QingbiCommon.showAlerDialog(getActivity(),"网络超时异常");
						}
					}
					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error) {
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						QingbiCommon.showAlerDialog(getActivity(),"网络连接失败");
					}
				});
	}
	
	/**
	 * The row at selId is replaced in mlistData and in mlistData_ls, so a later page load, which
	 * copies mlistData_ls back over mlistData, keeps the change.
	 */
	private void anyInfoChange(JSONObject oj) throws JSONException{
		DynamicModel item = new DynamicModel();
		item.setIs_type("1");
		item.setUser_id(oj.getString("user_id"));
		item.setShare_id(oj.getString("share_id"));
		item.setShare_time(oj.getString("share_time"));
		item.setContent(oj.getString("content"));
		item.setCoin_info(oj.getString("coin_info"));
		item.setCalory_info(oj.getString("calory_info"));
		item.setIs_up(oj.getString("is_up"));
		item.setUps(oj.getString("ups"));
		JSONArray commentArray = oj.getJSONArray("comments");
		for(int j=0;j<commentArray.length();j++){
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
		// Parsing finishes before these sets, so a missing key leaves both lists untouched; a
		// selId out of range throws to the caller's catch, which shows an alert.
		mlistData.set(selId, item);
		mlistData_ls.set(selId, item);
	    // Redraws the row in place if it is on screen.
	    updateView(selId);
	}

	/**
	 * Bound to the looper of the thread that creates the fragment, so list updates run on that
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
                // The load-more state ends before the adapter redraws, and the list view then gets
                // the new row count.
                mListView.onLoadComplete();
				if(curAdapter!=null){
					curAdapter.notifyDataSetChanged();
				}
				mListView.setcurAdapter_count(curAdapter.getCount());
				break;
			}
		}
	};
	
	public void updateView(int itemIndex) {
	     // The list's header row is position 0, so data index i sits at position i + 1.
	     int visiblePosition = mListView.getFirstVisiblePosition() - 1;
	     // A row scrolled above the screen gives a negative index and is skipped; it is bound
	     // again from mlistData when it scrolls back into view.
	     if (itemIndex - visiblePosition >= 0) {
	         View view = mListView.getChildAt(itemIndex - visiblePosition);
	         // getView rebinds the on-screen view with the new row; notifyDataSetChanged then
	         // redraws all rows.
	         curAdapter.getView(itemIndex, view, mListView);
	         curAdapter.notifyDataSetChanged();
	     }

	}
	
	/**
	 * aHint shows inside the empty field. Cancel has no listener and just closes the dialog; OK
	 * posts the text with the share_id and reply_user_id stored by the callback that opened the
	 * dialog.
	 */
	private void inputTitleDialog(String aHint) {
		final EditText commentInput = new EditText(getActivity());
		commentInput.setFocusable(true);
		commentInput.setHint(aHint);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.record_save_dialog_title))
				.setIcon(R.drawable.ic_launcher).setView(commentInput)
				.setNegativeButton(getString(R.string.record_save_dialog_cancel),
						null);
		builder.setPositiveButton(
				getString(R.string.record_save_dialog_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String comment = commentInput.getText().toString();
						// Only an empty string is refused; text made only of spaces has a length
						// above 0 and is sent.
						if (comment.length() > 0) {
							postCommentNet(comment);
						} else {
							QingbiCommon.showAlerDialog(getActivity(),"评论内容不能为空");
						}
					}
				});
		builder.show();
	}

}
