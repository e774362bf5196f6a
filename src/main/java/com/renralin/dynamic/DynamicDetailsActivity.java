/*
 * Shows one shared post with its text, coin or calorie summary, time, likes and comments, and lets
 * the current user like or unlike it, comment, reply to other users' comments and delete their
 * own. Each server call builds a JSON object with JSONStringer, encrypts it through AesUtil into
 * one "data" parameter, sends it with QingbiRestClient, decrypts the reply and, on status
 * "success", passes its "data" object to anyInfo. anyInfo rebuilds dynamicModel from that object
 * and calls refInfo to redraw the screen, so every successful action ends with a full redraw from
 * the server's reply. The fields share_id and reply_user_id carry the target of the next request
 * from the click handlers to the network methods.
 */
package com.renralin.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.model.CommentModel;
import com.renralin.model.DynamicModel;
import com.renralin.utils.AesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DynamicDetailsActivity extends Activity {
	

    /**
     * Held so the anonymous listeners and response handlers can pass the activity as a Context to
     * the QingbiCommon helpers.
     */
    private Context context = this;
    /**
     * Starts empty and its setters are called only in anyInfo; refInfo reads it, so refInfo runs
     * only after a successful load has filled it.
     */
    private DynamicModel dynamicModel = new DynamicModel();
    /**
     * Post id sent with every request; first taken from the "share_id" intent extra, then
     * overwritten by each click handler with dynamicModel's share id before a request.
     */
    private String share_id ;
    /**
     * Id of the user being replied to: empty for a plain comment, set by replyComment for a reply,
     * and read by postCommentNet when the dialog is confirmed.
     */
    private String reply_user_id;
	
    /**
     * Holds the most recently shown progress dialog; each response handler dismisses whatever it
     * holds, if it is not null.
     */
    private ProgressDialog progressDialog;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because a window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		setContentView(R.layout.activity_dynamic_details);
		
		//top:
        ImageButton imgbtn_top_left = (ImageButton) findViewById(R.id.imgbtn_top_left);
        imgbtn_top_left.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				DynamicDetailsActivity.this.finish();
			}
        });
		
		Intent intent = getIntent();
		// Read in onCreate so the first onResume already has the post id for getNetDetailInfo.
		share_id = intent.getStringExtra ("share_id");
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the foreground, not only after creation, so each return fetches
		// the post again and redraws it.
		getNetDetailInfo();
	}
	
	/**
	 * Redraws every view from dynamicModel; it runs inside a success handler's try block, so an
	 * exception here, for example from a non-numeric share_time or is_up, is caught there and
	 * shown as an alert.
	 */
	private void refInfo(){
		TextView textv_content = (TextView) findViewById(R.id.textv_content);
		TextView textv_calory = (TextView) findViewById(R.id.textv_calory);
		TextView textv_date = (TextView) findViewById(R.id.textv_date);
		TextView textv_update = (TextView) findViewById(R.id.textv_update);
		
		String content = dynamicModel.getContent();
		// indexOf returns -1 when absent and the check is > 0, so the marker is shown only when
		// "更新了" occurs after the first character; a match at index 0 leaves the view as the layout
		// set it.
		int updateIndex = content.indexOf("更新了");
		if(updateIndex > 0){
			textv_update.setVisibility(View.VISIBLE);
		}
		
		textv_content.setText(content);
		
		String coininfo = dynamicModel.getCoin_info();
		// A calorie-type setting of 2 swaps in the calorie summary; any other value keeps
		// coin_info.
		if(QingbiCommon.getCalorictype(this)==2){
			coininfo = dynamicModel.getCalory_info();
		}
		// Each comma-separated item goes on its own line, e.g. "a,b,c" becomes three lines.
		coininfo = coininfo.replaceAll(",", "\n");
		textv_calory.setText(coininfo);
		
		String share_time = dynamicModel.getShare_time();
		// Date(long) treats share_time as milliseconds since the epoch, and the format uses the
		// device's default time zone; a non-numeric value throws NumberFormatException.
		long time = Long.parseLong(share_time);
		Date date = new Date(time);  
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		textv_date.setText(sdf.format(date));
		
		final ImageButton addbtn = (ImageButton) findViewById(R.id.imgbtn_comment);
		addbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Comments on the post itself, so addComment clears reply_user_id.
				addComment(dynamicModel.getShare_id(),0);
			}
		});
		
		ImageButton zanbtn = (ImageButton) findViewById(R.id.imgbtn_zan);
		// An is_up of 1 means the current user already likes the post; any other integer shows the
		// unliked icon, and the click reads the same value so zanDynamicOne can choose between
		// unlike and like.
		if (Integer.valueOf(dynamicModel.getIs_up()) == 1) {
			zanbtn.setImageResource(R.drawable.icon_zan_yes);
		}else{
			zanbtn.setImageResource(R.drawable.icon_zan_no);
		}
		zanbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zanDynamicOne(dynamicModel.getShare_id(),v.getId(),Integer.valueOf(dynamicModel.getIs_up()));
			}
		});
		
		//评论部分::
		LinearLayout comment_linearlayout0 = (LinearLayout) findViewById(R.id.layout_comment0);
		LinearLayout comment_linearlayout = (LinearLayout) findViewById(R.id.layout_comment1);
		// Clears rows from the previous draw; without it each reload would append duplicate likes
		// and comments.
		comment_linearlayout.removeAllViews();
		
		TextView comment_linearlayout2 = (TextView) findViewById(R.id.layouy_comment2);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		
		//先加赞:
		String ups=dynamicModel.getUps();
		// The likes text is shown as a single row above the comments; an empty string adds no row.
		if (ups.length()>0) {
			View zanView = inflater.inflate(R.layout.comment_zan_item, null);
			TextView commText = (TextView) zanView.findViewById(R.id.zan_textv);
			commText.setText(ups);
			comment_linearlayout.addView(zanView);
		}
		
		//再加评论::
        
		List<CommentModel> mCommonData = dynamicModel.getComments();
		// Both comment containers are hidden only when there are no comments and the likes text is
		// empty.
		if (mCommonData.size()==0 && ups.length()==0) {
			comment_linearlayout.setVisibility(View.GONE);
			comment_linearlayout0.setVisibility(View.GONE);
		}else{
			comment_linearlayout.setVisibility(View.VISIBLE);
			comment_linearlayout0.setVisibility(View.VISIBLE);
		}
		
		// Shown only with two or more comments: one comment hides it, two show it.
		if (mCommonData.size()<2) {
			comment_linearlayout2.setVisibility(View.GONE);
		}else{
			comment_linearlayout2.setVisibility(View.VISIBLE);
		}
		
		// Each comment becomes an inflated row whose clickable view gets the loop index as its id,
		// so the listener can look the comment up again in dynamicModel.getComments().
		for(int i=0 ; i<mCommonData.size();i++){
			String commentcontent = mCommonData.get(i).getContent();
			String username = mCommonData.get(i).getRealname();
			String reply_username = mCommonData.get(i).getReply_realname();
			final String userid = mCommonData.get(i).getUser_id();
			View commentView = inflater.inflate(R.layout.comment_item, null);
			
			TextView commText = (TextView) commentView.findViewById(R.id.comment_textv);
			Button delbtn = (Button) commentView.findViewById(R.id.del_btn);
			// With a reply target the row reads like "A回复B:hi", otherwise like "A:hi".
			if (reply_username.length()>0) {
				commText.setText(username+"回复"+reply_username+":"+commentcontent);
			}else{
				commText.setText(username+":"+commentcontent);
			}

			// Only comments by the current user get a delete button; for every other comment the
			// text itself becomes the reply target.
			if (userid.equals(QingbiCommon.getMyUserID(this))) {
				//自己的，可删除:
				delbtn.setVisibility(View.VISIBLE);
				// Replaces the button's layout id with the comment index; this matches the list
				// because anyInfo replaces the list and refInfo redraws from it in the same step.
				delbtn.setId(i);
				delbtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Looks the comment up by index at click time rather than capturing it, so
						// it uses the list dynamicModel holds then.
						String commentid = dynamicModel.getComments().get(v.getId()).getComment_id();
						delComment(commentid,dynamicModel.getShare_id(),addbtn.getId());
					}
				});
			}else{
				//不是自己的 不可删除，可回复:
				delbtn.setVisibility(View.GONE);
				commText.setId(i);
				commText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String commentid = dynamicModel.getComments().get(v.getId()).getComment_id();
						String referid = dynamicModel.getShare_id();
						String suserid = QingbiCommon.getMyUserID(context);
						String ruserid = dynamicModel.getComments().get(v.getId()).getUser_id();
						String rname = dynamicModel.getComments().get(v.getId()).getRealname();
						// The reply is addressed to the comment's author, while suserid is the
						// current user.
						replyComment(referid, commentid, suserid , ruserid,rname,addbtn.getId());
					}
				});
			}
			
			comment_linearlayout.addView(commentView);
		}
	}

	//回调，添加评论::
	public void addComment(String refer_id,int tag){
		//添加评论:
		share_id = refer_id;
		// An empty reply_user_id marks a top-level comment; the dialog's confirm button then posts
		// using these two fields.
		reply_user_id = "";
		inputTitleDialog("评论");
	}
	
	//回调，回复评论::
	public void replyComment(String refer_id,String commentid,String user_id,String replyuserid,String rName,int tag){
		//回复评论:
		share_id = refer_id;
		// Stores the author of the answered comment so postCommentNet sends it as reply_user_id;
		// the hint names them, e.g. "回复B:".
		reply_user_id = replyuserid;
		inputTitleDialog("回复"+rName+":");
	}
	
	//回调，删除评论:
	public void delComment(String commentid,String refer_id,int tag){
		//删除评论:
		share_id = refer_id;
		// share_id is set first because delCommentNet reads it from the field when building its
		// request.
		delCommentNet(commentid);
	}
	
	//回调，点赞动态:
	public void zanDynamicOne(String refer_id,int tag,int isup){
		//赞动态:
		share_id = refer_id;
		
		// A value of 1 means the post is already liked, so a click sends DELETE to /clazz/up; any
		// other value sends POST, which toggles the like.
		if (isup==1) {
			//已赞，取消赞
			deleteZanNet();
		}else{
			postZanNet();
		}
	}
	
	private void inputTitleDialog(String aHint) {  
		  
        // Built fresh for each dialog; the confirm listener reads its text only when the button is
        // pressed.
        final EditText commentInput = new EditText(this);  
        commentInput.setFocusable(true); 
        commentInput.setHint(aHint);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.record_save_dialog_title))
                .setIcon(R.drawable.ic_launcher).setView(commentInput)
                .setNegativeButton(getString(R.string.record_save_dialog_cancel), null);
        builder.setPositiveButton(getString(R.string.record_save_dialog_ok),new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
                String comment = commentInput.getText().toString();  
                // Only an empty string is refused with an alert; whitespace-only text has a length
                // above zero and is posted. The cancel button has a null listener and just closes
                // the dialog.
                if(comment.length() > 0){  
                	postCommentNet(comment);
                }else{  
                	QingbiCommon.showAlerDialog(context, "评论内容不能为空");
                }  
            }  
        });
        builder.show();  
    }
	
	
	private void getNetDetailInfo() {
		// Stays up until a response or failure callback dismisses it;
		// setCanceledOnTouchOutside(false) stops a touch outside from closing it early.
		progressDialog=ProgressDialog.show(this,"","正在请求网络...");
		progressDialog.setCanceledOnTouchOutside(false);
		
		// If building the JSON throws, the value stays null and is still passed to encryption.
		String realJsonValue=null;
	        try {
	        	realJsonValue = new JSONStringer()
                    .object()
                    .key("share_id")
                    .value(share_id)
                    .key("user_id")
                    .value(QingbiCommon.getMyUserID(this))
                    .endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		System.out.println("realJsonValue="+realJsonValue);
		RequestParams liparam = null;
			// If encryption throws, liparam stays null and the request is still sent with it.
			try {
				liparam = new RequestParams("data",AesUtil.encrypt(realJsonValue));
				System.out.println("data="+liparam.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		QingbiRestClient.get("/clazz/share?", liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (progressDialog != null) progressDialog.dismiss();
				
				// Decodes the body with the platform default charset before decryption.
				String response = new String(responseBody);
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response="+response);
					System.out.println("responseString="+responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					// Any status other than "success" shows the server's "message"; a missing
					// status or message key throws and lands in the catch below.
					if(jsonobj.getString("status").equals("success")){
						JSONObject oj = jsonobj.getJSONObject("data");
						anyInfo(oj);
					}else{
						QingbiCommon.showAlerDialog(context,jsonobj.getString("message"));
					}
				} catch (Exception e) {
					// Also catches errors thrown by anyInfo and refInfo, so a malformed field is
					// reported with the same alert as an unreadable response.
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context,"网络超时异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (progressDialog != null) progressDialog.dismiss();
				// Called for non-2xx responses and connection errors alike; only an alert is
				// shown, and the previously drawn content stays on screen.
				QingbiCommon.showAlerDialog(context,"网络连接失败");
			}
		});
	}

	/**
	 * Each key is read with getString, so a missing key throws JSONException and stops before
	 * refInfo, leaving the fields already set on dynamicModel overwritten.
	 */
	private void anyInfo(JSONObject oj) throws JSONException {
		dynamicModel.setUser_id(oj.getString("user_id"));
		dynamicModel.setShare_id(oj.getString("share_id"));
		dynamicModel.setShare_time(oj.getString("share_time"));
		dynamicModel.setContent(oj.getString("content"));
		dynamicModel.setCoin_info(oj.getString("coin_info"));
		dynamicModel.setCalory_info(oj.getString("calory_info"));
		dynamicModel.setIs_up(oj.getString("is_up"));
		dynamicModel.setUps(oj.getString("ups"));
		
		JSONArray commentArray = oj.getJSONArray("comments");
		// A new list replaces the old one, so the indices stored as view ids in refInfo refer to
		// the list drawn last.
		List<CommentModel> mCommonData = new ArrayList<CommentModel>();
		for(int j = 0; j<commentArray.length(); j++ ){
			JSONObject coj = commentArray.getJSONObject(j);
			CommentModel commentItem = new CommentModel();
			commentItem.setUser_id(coj.getString("user_id"));
			commentItem.setComment_id(coj.getString("comment_id"));
			commentItem.setContent(coj.getString("content"));
			commentItem.setReply_user_id(coj.getString("reply_user_id"));
			commentItem.setCreate_ts(coj.getString("create_ts"));
			commentItem.setRealname(coj.getString("realname"));
			commentItem.setReply_realname(coj.getString("reply_realname"));
			mCommonData.add(commentItem);
		}
		dynamicModel.setComments(mCommonData);
		
		// The redraw happens only after the whole object and every comment have parsed.
		refInfo();
	}
	
	
	//发评论::
	private void postCommentNet(final String inputInfo) {
		// Triggered from the dialog's confirm button; share_id and reply_user_id must already have
		// been set by addComment or replyComment.
		progressDialog=ProgressDialog.show(this,"","正在请求网络...");
		progressDialog.setCanceledOnTouchOutside(false);
		
		String realJsonValue=null;
	        try {
	        	// content carries the dialog text as typed; reply_user_id is "" for a plain
	        	// comment.
	        	realJsonValue = new JSONStringer()
                    .object()
                    .key("share_id")
                    .value(share_id)
                    .key("reply_user_id")
                    .value(reply_user_id)
                    .key("content")
                    .value(inputInfo)
                    .key("user_id")
                    .value(QingbiCommon.getMyUserID(this))
                    .endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		System.out.println("realJsonValue="+realJsonValue);
		RequestParams liparam = null;
			try {
				liparam = new RequestParams("data",AesUtil.encrypt(realJsonValue));
				System.out.println("data="+liparam.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		QingbiRestClient.post("/clazz/comment?", liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (progressDialog != null) progressDialog.dismiss();
				
				String response = new String(responseBody);
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response="+response);
					System.out.println("responseString="+responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					if(jsonobj.getString("status").equals("success")){
						JSONObject oj = jsonobj.getJSONObject("data");
						// The reply's data is parsed as the full post, so anyInfo redraws the
						// screen from it.
						anyInfo(oj);
					}else{
						QingbiCommon.showAlerDialog(context,jsonobj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context,"网络超时异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (progressDialog != null) progressDialog.dismiss();
				QingbiCommon.showAlerDialog(context,"网络连接失败");
			}
		});
	}
	
	//赞::
	private void postZanNet() {
		// Sends a like; zanDynamicOne calls it only when is_up was not 1.
		progressDialog=ProgressDialog.show(this,"","正在请求网络...");
		progressDialog.setCanceledOnTouchOutside(false);
		
		String realJsonValue=null;
	        try {
	        	realJsonValue = new JSONStringer()
                    .object()
                    .key("share_id")
                    .value(share_id)
                    .key("user_id")
                    .value(QingbiCommon.getMyUserID(this))
                    .endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		System.out.println("realJsonValue="+realJsonValue);
		RequestParams liparam = null;
			try {
				liparam = new RequestParams("data",AesUtil.encrypt(realJsonValue));
				System.out.println("data="+liparam.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		QingbiRestClient.post("/clazz/up?", liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (progressDialog != null) progressDialog.dismiss();
				
				String response = new String(responseBody);
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response="+response);
					System.out.println("responseString="+responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					if(jsonobj.getString("status").equals("success")){
						JSONObject oj = jsonobj.getJSONObject("data");
						anyInfo(oj);
					}else{
						QingbiCommon.showAlerDialog(context,jsonobj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Here a response that cannot be parsed shows the connection-failure text,
					// where the detail and comment handlers show the timeout text.
					QingbiCommon.showAlerDialog(context,"网络连接失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (progressDialog != null) progressDialog.dismiss();
				QingbiCommon.showAlerDialog(context,"网络连接失败");
			}
		});
	}
	
	
	//取消赞::
	private void deleteZanNet() {
		progressDialog=ProgressDialog.show(this,"","正在请求网络...");
		progressDialog.setCanceledOnTouchOutside(false);
		
		String realJsonValue=null;
	        try {
	        	realJsonValue = new JSONStringer()
                    .object()
                    .key("share_id")
                    .value(share_id)
                    .key("user_id")
                    .value(QingbiCommon.getMyUserID(this))
                    .endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		System.out.println("realJsonValue="+realJsonValue);
		RequestParams liparam = null;
			try {
				liparam = new RequestParams("data",AesUtil.encrypt(realJsonValue));
				System.out.println("data="+liparam.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		// Sends the same payload as postZanNet to the same path, but as an HTTP DELETE, which
		// removes the like.
		QingbiRestClient.delete("/clazz/up?", liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (progressDialog != null) progressDialog.dismiss();
				
				String response = new String(responseBody);
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response="+response);
					System.out.println("responseString="+responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					if(jsonobj.getString("status").equals("success")){
						JSONObject oj = jsonobj.getJSONObject("data");
						anyInfo(oj);
					}else{
						QingbiCommon.showAlerDialog(context,jsonobj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context,"网络连接失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (progressDialog != null) progressDialog.dismiss();
				QingbiCommon.showAlerDialog(context,"网络连接失败");
			}
		});
	}
	
	
	
	//删除评论::
	private void delCommentNet(String commentid) {
		// Shows no progress dialog of its own; its handlers dismiss the progressDialog field,
		// which may still hold a dialog from an earlier request.
		String realJsonValue=null;
	        try {
	        	// comment_id picks the comment to delete, and share_id and the current user's id
	        	// go with it.
	        	realJsonValue = new JSONStringer()
                    .object()
                    .key("comment_id")
                    .value(commentid)
                    .key("share_id")
                    .value(share_id)
                    .key("user_id")
                    .value(QingbiCommon.getMyUserID(this))
                    .endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		System.out.println("realJsonValue="+realJsonValue);
		RequestParams liparam = null;
			try {
				liparam = new RequestParams("data",AesUtil.encrypt(realJsonValue));
				System.out.println("data="+liparam.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		QingbiRestClient.delete("/clazz/comment?", liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (progressDialog != null) progressDialog.dismiss();
				
				String response = new String(responseBody);
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response="+response);
					System.out.println("responseString="+responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					if(jsonobj.getString("status").equals("success")){
						JSONObject oj = jsonobj.getJSONObject("data");
						// On success the returned data is redrawn as the post, in the same way as
						// after a load.
						anyInfo(oj);
					}else{
						QingbiCommon.showAlerDialog(context,jsonobj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context,"网络超时异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (progressDialog != null) progressDialog.dismiss();
				QingbiCommon.showAlerDialog(context,"网络连接失败");
			}
		});
	}
}
