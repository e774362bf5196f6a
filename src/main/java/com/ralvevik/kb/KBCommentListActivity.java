/*
 * Shows an article's comments as a paged list, and lets a signed-in user post a comment, reply to
 * someone else's comment, or delete one of their own. Each server call sends one AES-encrypted
 * JSON string as the "data" parameter and decrypts the reply, which must carry "status" equal to
 * "success". onCreate posts message 0 to the handler, which runs first(): it clears the list and
 * loads page 1. Scrolling to the footer loads the next page. The click handlers set user_id,
 * reply_user_id and curCommentid before opening a dialog, and the dialog's network call reads
 * those fields. A successful post or delete puts the server's new count in the title and reloads
 * from page 1.
 */
package com.ralvevik.kb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.LoginActivity;
import com.ralvevik.R;
import com.ralvevik.adapter.KBCommentAdapter;
import com.ralvevik.adapter.KBModel;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.record.SelectRecordPopupWindow;
import com.renralin.utils.AesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class KBCommentListActivity extends Activity implements OnScrollListener{

	private List<KBModel> mCommonKBCommentData = new ArrayList<KBModel>();
	private ListView listView_food;
	private KBCommentAdapter curAdapter;// 适配器
	/**
	 * Page size that counts as full. Only a page of at least this many comments advances page_num,
	 * and only one of exactly this size allows loading more.
	 */
	private int listNum = 10;
	/**
	 * Size of the last page received. It starts at 0, so the footer stays hidden and scrolling
	 * loads nothing until a full page arrives.
	 */
	private int endListNum = 0;
	/**
	 * Number of the next page to request. first() resets it to 1, and a full page moves it up by
	 * one.
	 */
	private int page_num=1;
	private int page_size=10;
	private View moreView;// 底部
	private ProgressBar pg;
	private String article_id;
	/**
	 * Id of the comment last tapped. The delete confirmation reads it later.
	 */
	private String curCommentid;
	private ProgressDialog progressDialog;
	private Context context;
	private int curTag=0;
	private TextView tv_top_center;
	private RelativeLayout rlayout_noinfo;
	/**
	 * Empty for a top-level comment. Holds the tapped comment's author for a reply.
	 */
	private String reply_user_id;
	private String user_id;
	
	SelectRecordPopupWindow menuWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_kbcomment_list);
		//设置返回值
		setResult(2);
		context=this;
		tv_top_center=(TextView)findViewById(R.id.tv_top_center);
		rlayout_noinfo=(RelativeLayout)findViewById(R.id.rlayout_noinfo);
		ImageButton btn_top_left = (ImageButton) findViewById(R.id.imgbtn_top_left);
		btn_top_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btn_top_right=(Button)findViewById(R.id.btn_top_right);
		btn_top_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both paths leave reply_user_id empty, so the post becomes a top-level comment. A
				// signed-out user is sent to the login screen instead.
				if (QingbiCommon.isLogin(context)) {
					reply_user_id="";
					user_id=QingbiCommon.getMyUserID(context);
					inputTitleDialog("请输入评论内容");
				} else {
					Intent intent = new Intent(KBCommentListActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		Intent intent=getIntent();
		article_id=intent.getStringExtra("article_id");
		// When the count extra is missing it defaults to 0, and the title then shows the plain
		// label with no number.
		int commentnum=intent.getIntExtra("commentnum", 0);
		if (commentnum>0) {
			tv_top_center.setText("评论("+commentnum+")");
		}else {
			tv_top_center.setText("评论");
		}
		curAdapter = new KBCommentAdapter(this, mCommonKBCommentData);
		listView_food = (ListView) findViewById(R.id.listview_food);
		// 获取底部
		moreView = getLayoutInflater().inflate(R.layout.listview_moredata, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		// On older Android versions a ListView wraps its adapter for header and footer views only
		// when they are added before setAdapter.
		listView_food.addFooterView(moreView);//底部一定要加在setAdapter上面
		listView_food.setAdapter(curAdapter);
		listView_food.setOnScrollListener(this);
		listView_food.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the footer view has no data item behind it
				if (arg2 >= mCommonKBCommentData.size()) {
					return;
				}
				// When the tapped comment is the user's own, this opens the delete popup and
				// leaves user_id empty. Otherwise it opens a reply dialog aimed at that comment's
				// author.
				if (QingbiCommon.isLogin(context)) {
					KBModel kbm=mCommonKBCommentData.get(arg2);
					curCommentid=kbm.getKb_comment_id();
					user_id="";
					reply_user_id="";
					// Both ids are parsed as integers before comparing, so "07" and "7" count as
					// the same user.
					if (Integer.valueOf(kbm.getKb_comment_user_id()).equals(Integer.valueOf(QingbiCommon.getMyUserID(context)))) {
						popDelMenu();
					}else {
						user_id=QingbiCommon.getMyUserID(context);
						reply_user_id=kbm.getKb_comment_user_id();
						inputTitleDialog("回复"+kbm.getUsername());
					}
					
				} else {
					Intent intent = new Intent(KBCommentListActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
				
		// The first load goes through the handler, so first() runs on the main thread in a later
		// message rather than inside onCreate.
		handler.sendEmptyMessage(0);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	/**
	 * Built during construction on the main thread, so messages and the delayed runnable in
	 * onScrollStateChanged run on the UI thread. Only what == 0 does anything.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 0:
				first();
				break;
			}
		};
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Starts page-view tracking under this page name. onPause ends it with the same name.
		StatService.onPageStart(this, "资讯-评论页");

	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "资讯-评论页");

	}

	private void first() {
		// Clears the list and refreshes the adapter before fetching page 1, so a reload after
		// posting or deleting does not add new rows after the old ones.
		mCommonKBCommentData.removeAll(mCommonKBCommentData);// 清空，再使用。
		curAdapter.notifyDataSetChanged();
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("正在获取...");
		progressDialog.show();
		page_num=1;
		getCommentInfoNetDate();
	}
	
	/**
	 * Fetches comments for article_id at page_num and appends them to mCommonKBCommentData. Paging
	 * state is advanced in the callback.
	 */
	private void getCommentInfoNetDate() {
		String realJsonValue=null;
		try {
			// Builds, for example, {"article_id":"…","page_no":1}, which is then encrypted into
			// the single request parameter.
			realJsonValue=new JSONStringer().object().key("article_id").value(article_id)
					.key("page_no").value(page_num).endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue="+realJsonValue);

		RequestParams  liparam=null;
		try {
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		QingbiRestClient.get("/article/comments?", liparam,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				// Hiding the footer spinner also marks that no page load is in flight, which
				// onScrollStateChanged checks.
				pg.setVisibility(View.GONE);
				String response = new String(arg2);
				try {
					String responseString=AesUtil.decrypt(response);
					System.out.println("response="+response);
					System.out.println("responseString="+responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					// On any other status the list is left as it is. A decrypt or parse error is
					// only printed, and the rows added before it stay.
					if (jsonobj.getString("status").equals("success")) {
						JSONArray jsonArray = jsonobj.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject oj = jsonArray.getJSONObject(i);
							KBModel item=new KBModel();
							item.setUsername(oj.getString("nickname"));
							item.setKb_comment_user_id(oj.getString("user_id"));
							item.setKb_comment_content(oj.getString("content"));
							item.setKb_comment_time(oj.getString("create_ts"));
							item.setKb_comment_relpy_nickname(oj.getString("reply_nickname"));
							item.setKb_comment_id(oj.getString("comment_id"));
							item.setKb_comment_reply_user_id(oj.getString("reply_user_id"));
							mCommonKBCommentData.add(item);
						}
						
						// Example: a reply of 10 comments sets endListNum to 10 and page_num from
						// 1 to 2. A reply of 7 leaves page_num unchanged and stops further loads.
						endListNum = jsonArray.length();
						if (endListNum>=listNum) {
							page_num++;
						}
						curAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after parsing whatever the outcome, so an empty result or an unreadable
				// reply shows the "no comments" panel.
				if (mCommonKBCommentData.size()==0) {
					rlayout_noinfo.setVisibility(View.VISIBLE);
				}else {
					rlayout_noinfo.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				pg.setVisibility(View.GONE);
				QingbiCommon.showAlerDialog(context, "网络连接失败");
				if (mCommonKBCommentData.size()==0) {
					rlayout_noinfo.setVisibility(View.VISIBLE);
				}else {
					rlayout_noinfo.setVisibility(View.GONE);
				}
				
			}
		});
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println("data="+listView_food.getLastVisiblePosition()+"==="+(listView_food.getCount()-1));
		// Loads more only when scrolling stops with the footer row in view and the last page came
		// back full (endListNum equals listNum, 10). A short page blocks any further load, and so
		// does a page still on its way, whose spinner shows until the reply.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && listView_food.getLastVisiblePosition() == listView_food.getCount() - 1
				&& endListNum == listNum && pg.getVisibility() != View.VISIBLE) {
			// 当拉到底时，加载更多  
			pg.setVisibility(View.VISIBLE);
			// Waits 2000 ms before fetching. The footer spinner is hidden when the response
			// arrives.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The fetch is asynchronous. This refresh runs before the new rows arrive, and
					// the success callback refreshes the adapter again once they are added.
					getCommentInfoNetDate();
					curAdapter.notifyDataSetChanged();
				}
			}, 2000);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Called on every scroll event. The footer shows only while the last page came back full,
		// which is when more might exist.
		if (endListNum < listNum) {
			moreView.setVisibility(View.GONE);
		} else {
			moreView.setVisibility(View.VISIBLE);
		}
	}

	private void inputTitleDialog(String aHint) {
	    final EditText commentInput = new EditText(this);
	    commentInput.setFocusable(true);
	    commentInput.setHint(aHint);

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(getString(R.string.record_save_dialog_title)).setIcon(
	            R.drawable.ic_launcher).setView(commentInput).setNegativeButton(
	            getString(R.string.record_save_dialog_cancel), null);
	    builder.setPositiveButton(getString(R.string.record_save_dialog_ok),
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    String comment = commentInput.getText().toString();
	                    // Any non-empty text is posted. An empty box only shows an alert, and the
	                    // dialog still closes.
	                    if (comment.length() > 0) {
	                    	postCommentNet(comment);
	                    } else {
	                    	QingbiCommon.showAlerDialog(context, "评论内容不能为空");
	                    }

	                }
	            });
	    builder.show();
	}
	
	private void postCommentNet(String inputInfo) {
		// Touching outside does not close this progress dialog. The callbacks dismiss it.
		progressDialog = ProgressDialog.show(this, "", "正在请求网络...");
		progressDialog.setCanceledOnTouchOutside(false);
		String realJsonValue=null;
		try {
			// reply_user_id and user_id come from fields that the click handler set just before
			// opening the input dialog.
			realJsonValue=new JSONStringer().object().key("article_id").value(article_id)
					.key("reply_user_id").value(reply_user_id)
					.key("content").value(inputInfo)
					.key("user_id").value(user_id)
					.endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue="+realJsonValue);

		RequestParams  liparam=null;
		try {
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		QingbiRestClient.post("/article/comment?", liparam,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				String response = new String(arg2);
				try {
					String responseString=AesUtil.decrypt(response);
					System.out.println("response="+response);
					System.out.println("responseString="+responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					if (jsonobj.getString("status").equals("success")) {
						// The server sends the article's new comment count in "data". The title
						// shows it, and first() then reloads the list from page 1 so the new
						// comment appears.
						int commentnum = jsonobj.getInt("data");
						if (commentnum>0) {
							tv_top_center.setText("评论("+commentnum+")");
						}else {
							tv_top_center.setText("评论");
						}
						first();
					}else {
						// A non-success status shows the server's "message". A decrypt or parse
						// error shows a timeout alert instead.
						QingbiCommon.showAlerDialog(context, jsonobj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context, "网络超时异常");
				}
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				QingbiCommon.showAlerDialog(context, "网络连接失败");
			}
		});
	
	}
	
	
	private void delComment(String commentid) {
		String realJsonValue=null;
		try {
			// Sends both the comment id and the article id. On success the server returns the new
			// count, handled the same way as after posting.
			realJsonValue=new JSONStringer().object().key("comment_id").value(commentid)
					.key("article_id").value(article_id)
					.endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue="+realJsonValue);
	
		RequestParams  liparam=null;
		try {
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	
		QingbiRestClient.delete("/article/comment?", liparam,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				String response = new String(arg2);
				try {
					String responseString=AesUtil.decrypt(response);
					System.out.println("response="+response);
					System.out.println("responseString="+responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					if (jsonobj.getString("status").equals("success")) {
						int commentnum = jsonobj.getInt("data");
						if (commentnum>0) {
							tv_top_center.setText("评论("+commentnum+")");
						}else {
							tv_top_center.setText("评论");
						}
						first();
						
					}else {
						QingbiCommon.showAlerDialog(context, jsonobj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context, "网络超时异常");
				}
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				QingbiCommon.showAlerDialog(context, "网络连接失败");
			}
		});
	}
	
	//为弹出窗口实现监听类  
	private OnClickListener  itemsOnClick = new OnClickListener(){
	
	public void onClick(View v) {
		// The popup is dismissed before acting on any button. Only btn_del leads anywhere, and it
		// first asks for confirmation.
		menuWindow.dismiss();
	    switch (v.getId())
	    {
			case R.id.btn_del:
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("您确定要删除评论吗？")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialogInterface, int i) {
								// curCommentid was set by onItemClick when the user tapped one of
								// their own comments.
								delComment(curCommentid);
							}

						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
				
				break;
			default:
				
			    break;
	    }         
	}
	
	};
	
	 //删除弹出窗口内容 
	private void popDelMenu() {
	// Makes a new popup each time and shows it at the bottom centre of the view with id main.
	menuWindow = new SelectRecordPopupWindow(this, itemsOnClick,R.layout.alert_dialog_commentdel);        
	//显示窗口 
	menuWindow.showAtLocation((View) this.findViewById(R.id.main), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置 
	}

}
