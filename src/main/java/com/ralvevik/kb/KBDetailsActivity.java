/*
 * Shows one article in detail. On the first resume it fetches the article with an AES-encrypted
 * JSON request, fills the title, time, counters and up/favourite button states, and builds a flat
 * list of KBModel rows that KBDetailsAdapter draws under a WebView header holding the article
 * HTML. Each row's view type tells the item click handler which screen to open. Up and favourite
 * taps post to the server and flip the local isup/isfav flags when the server reports success.
 * Share-menu taps hand the article to WeChat, Weibo or Qzone and report the share type back to the
 * server. Every reload goes through Handler message 0, which runs first().
 */
package com.ralvevik.kb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.LoginActivity;
import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.ralvevik.adapter.KBDetailsAdapter;
import com.ralvevik.adapter.KBModel;
import com.ralvevik.adapter.KBTypeModel;
import com.renralin.common.QingbiCommon;
import com.renralin.fooddb.FoodDetailsActivity;
import com.renralin.http.DownPic;
import com.renralin.http.QingbiRestClient;
import com.renralin.record.SelectRecordPopupWindow;
import com.renralin.utils.AesUtil;
import com.renralin.utils.Util;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Implements IWeiboHandler.Response so that onNewIntent can pass the Weibo client's reply back to
 * onResponse.
 */
public class KBDetailsActivity extends Activity  implements IWeiboHandler.Response{

	/**
	 * Held as a field so anonymous listeners and HTTP callbacks can reach the activity, since
	 * inside them `this` is the inner object.
	 */
	private Context context=this;
	private KBDetailsAdapter curAdapter;
	/**
	 * Row list shared with curAdapter; it must be changed in place and never replaced. Index 0 is
	 * the type-1 row whose HTML addheader loads, and first() empties the list before each load.
	 */
	private List<KBModel> mCommonKBData =  new ArrayList<KBModel>(); 
	private ListView listView_food;
	private TextView  tv_time,tv_title,tv_commentnum ,tv_upnum,tv_favnum;
	private ImageButton btn_up,btn_fav;
	private ProgressDialog progressDialog=null;
	private RelativeLayout rlayout_nonet;
	/**
	 * A value of 1 means the user has upped or favourited the article. Both flags are set from the
	 * server on load, flipped after each successful post, and choose the "_on" or plain icons.
	 */
	private int isup=0,isfav=0;
	/**
	 * When true, the next onResume reloads the article. It starts true, and the login branches set
	 * it again so the article reloads with the user's id after login.
	 */
	private boolean isfirst=true;
	/**
	 * Created on the main thread at field init, so message 0 runs first() there even when it is
	 * sent from a listener.
	 */
	protected Handler handler = new Handler(){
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
	
	/**
	 * articleid comes from the intent. kbPath holds only the first picture path, kbPath_s the
	 * whole comma-separated list, and kbRawContent is used only for share text.
	 */
	private String articleid="",kbtitle="",kbcontent="",kbtime="",kbRawContent="",kbPath="",kbPath_s="";
	/**
	 * Passed to the comment list screen as its starting count.
	 */
	private int kbCommentnum=0;
	private View web_view;
	SelectRecordPopupWindow menuWindow;
	private ImageView mImageView;
	/**
	 * Side in pixels of the square cut from the top-left of the header image for the WeChat
	 * thumbnail.
	 */
	private static final int THUMB_SIZE = 99;
	private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	private IWXAPI api;
	/**
	 * Stays null if createWeiboAPI throws; onNewIntent checks for that before handling a Weibo
	 * reply.
	 */
	public static IWeiboShareAPI  mWeiboShareAPI = null;
	
	/**
	 * Only wires views and SDKs here; the first data load is started by onResume through isfirst.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kbdetails);
		
		// The WeChat API must be registered with the app id before sendReq in the share menu can
		// reach the client.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		try {
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,"YOUR_WEIBO_APP_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mImageView = (ImageView)findViewById(R.id.imagev_food);
		
		// Reads the kbid, kbtitle and kbtime extras; kbtitle and kbtime are replaced by server
		// values once the load succeeds.
		Intent intent = getIntent();
		articleid=intent.getStringExtra("kbid");
		kbtitle=intent.getStringExtra("kbtitle");
		kbtime=intent.getStringExtra("kbtime");
		
		tv_commentnum=(TextView)findViewById(R.id.tv_commentnum);
		tv_upnum=(TextView)findViewById(R.id.tv_upnum);
		tv_favnum=(TextView)findViewById(R.id.tv_favnum);
		tv_time=(TextView)findViewById(R.id.tv_time);
		tv_title=(TextView)findViewById(R.id.tv_title);
		// Fixed heading until onSuccess puts the article title here.
		tv_title.setText("详情");
		
		ImageButton btn_back= (ImageButton) findViewById(R.id.bt1);
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
		
		ImageButton btn_comment= (ImageButton) findViewById(R.id.bt2);
		btn_comment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(KBDetailsActivity.this,KBCommentListActivity.class);
				intent.putExtra("article_id", articleid);
				intent.putExtra("commentnum", kbCommentnum);
				// Request code 0; if the comment screen returns result code 2, onActivityResult
				// reloads so the comment count refreshes.
				startActivityForResult(intent,0);
				StatService.onEvent(KBDetailsActivity.this, "info-comment", "资讯-评论");
			}
		});	
		
		ImageButton btn_zhuanfa= (ImageButton) findViewById(R.id.bt3);
		btn_zhuanfa.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popShareMenu();
				
				StatService.onEvent(KBDetailsActivity.this, "info-share", "资讯-分享");
			}
		});	
		
		btn_up= (ImageButton) findViewById(R.id.bt4);
		btn_up.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Upping needs a login. Without one, isfirst is set so that resuming after the
				// login screen reloads the article with the user's id and a correct is_up state.
				if (QingbiCommon.isLogin(context)) {
					postUp();
					StatService.onEvent(KBDetailsActivity.this, "info-up", "资讯-赞");
				} else {
					isfirst=true;
					Intent intent=new Intent(KBDetailsActivity.this,LoginActivity.class);
					startActivity(intent);
				}
			}
		});	
		
		btn_fav= (ImageButton) findViewById(R.id.bt5);
		btn_fav.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (QingbiCommon.isLogin(context)) {
					postFav();
					StatService.onEvent(KBDetailsActivity.this, "info-fav", "资讯-收藏");
				} else {
					isfirst=true;
					Intent intent=new Intent(KBDetailsActivity.this,LoginActivity.class);
					startActivity(intent);
				}
			}
		});		
		
		// The adapter wraps the same list object that getKBDetailsNetDate fills.
		curAdapter = new KBDetailsAdapter(this, mCommonKBData);
		listView_food=(ListView)findViewById(R.id.listview_food);
		//头部header布局
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and kept in web_view so addheader can find the WebView inside
        // it after each load.
        web_view = inflater.inflate(R.layout.list_item_kbdetails07, null);
        // Added before setAdapter because older Android releases reject addHeaderView once an
        // adapter is set.
        listView_food.addHeaderView(web_view);
		listView_food.setAdapter(curAdapter);
        listView_food.setDivider(null);//去掉分割线
        listView_food.setOnItemClickListener(new OnItemClickListener() { 

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Position 0 is the header view, so list positions run one ahead of
				// mCommonKBData indexes; tapping position 3 reads item 2.
				if (arg2 == 0) {
					return;
				}
				KBModel fm = mCommonKBData.get(arg2-1);
				// Type 5 opens the food type list only when has_more parses to 1, type 2 opens
				// another copy of this screen for a related article, and type 6 opens food
				// details. Types 1, 3 and 4 fall to default.
				switch (fm.getKb_viewtype()) {
				case 5:
					if(Integer.valueOf(fm.getHas_more())==1){
						Intent ii = new Intent(KBDetailsActivity.this, KBFoodTypeListActivity.class);
						ii.putExtra("articleid", fm.getArticle_item_id());
						ii.putExtra("articletitle", fm.getArticle_item_name());
						ii.putExtra("goType", 0);
						ii.putExtra("term", "");
						// Request code 0; a result code of 2 from this screen makes
						// onActivityResult reload this article.
						KBDetailsActivity.this.startActivityForResult(ii, 0);
					}
					break;
				case 2:
					Intent i = new Intent(KBDetailsActivity.this, KBDetailsActivity.class);
					i.putExtra("kbid", fm.getKb_id());
					i.putExtra("kbtitle", fm.getKb_title());
					i.putExtra("kbtime", fm.getKb_time());
					KBDetailsActivity.this.startActivityForResult(i, 0);
					break;
				case 6:
					/**
					 * 食物详情
					 */
					Intent i2 = new Intent(KBDetailsActivity.this, FoodDetailsActivity.class);
					i2.putExtra("food_fp", fm.getFingerprint());
					i2.putExtra("title", fm.getFood_name());
					i2.putExtra("fromnum", 1);
					// Request code 1, but onActivityResult looks only at the result code, so this
					// is handled the same as code 0.
					KBDetailsActivity.this.startActivityForResult(i2, 1);
					break;
				default:
					break;
				}

			}
        	
		});
        
        rlayout_nonet=(RelativeLayout)findViewById(R.id.rlayout_nonet);
	    // The no-network panel works as a retry button; it runs first() again through the handler.
	    rlayout_nonet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(0);
			}
	    	
	    });
	    
	}
	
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
		// Loads only on the first resume and on returning from the login screen. Other reloads come
		// from onActivityResult or a tap on the no-network layout.
		if(isfirst){
			isfirst=false;
			handler.sendEmptyMessage(0);
		}
		// Paired with onPageEnd in onPause so the analytics library can time the page.
		StatService.onPageStart(this,"资讯-详情页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "资讯-详情页");
		// Dismissed so that no dialog stays attached to the window while the activity is paused.
		if(progressDialog!=null)progressDialog.dismiss();
	}
	
	/**
	 * Empties the rows and redraws first, so old content never shows beside the no-network panel
	 * or during a reload. It then shows either that panel or the list and starts the fetch.
	 */
	private void first(){
		// Removing the list from itself empties it, keeping the same list object the adapter
		// holds.
		mCommonKBData.removeAll(mCommonKBData);//清空
		curAdapter.notifyDataSetChanged();
		
		if(!Util.checkNet(this)){
			listView_food.setVisibility(View.GONE);
			rlayout_nonet.setVisibility(View.VISIBLE);
		}else{
			rlayout_nonet.setVisibility(View.GONE);
			listView_food.setVisibility(View.VISIBLE);
			
			// A new dialog replaces the field's earlier one, so the callbacks dismiss the dialog
			// of the current request.
			progressDialog=new ProgressDialog(this);
			progressDialog.setMessage("正在获取...");
			getKBDetailsNetDate();
		}
	}
	
	/**
	 * Sends {user_id, device_id, article_id} to GET /v2/article, with user_id "0" when logged out.
	 * The callback then parses the decrypted reply into header fields and rows.
	 */
	private void getKBDetailsNetDate() {
		String realJsonValue = null;
		try {
			if(QingbiCommon.isLogin(context)){
				realJsonValue = new JSONStringer().object()
		                .key("user_id").value(QingbiCommon.getMyUserID(this))
		                .key("device_id").value(QingbiRestClient.getMyUUID(this))
		                .key("article_id").value(articleid)
		                .endObject().toString();
			}else{
				realJsonValue = new JSONStringer().object()
						.key("user_id").value("0")
						.key("device_id").value(QingbiRestClient.getMyUUID(this))
						.key("article_id").value(articleid)
						.endObject().toString();
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue="+realJsonValue);
		RequestParams liparam  = null;
        try {
        	// The whole JSON string goes encrypted in one parameter named data; the reply is
        	// encrypted too and is decrypted before parsing.
        	liparam  = new RequestParams("data",AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        QingbiRestClient.get("/v2/article?",liparam, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				if(progressDialog!=null)
					progressDialog.dismiss();
				String response =new  String(responseBody); 
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response=" + response);
					System.out.println("responseString=" + responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					String status = jsonobj.getString("status");
					// Only status "success" fills the screen. Any other status leaves the list
					// empty, and addheader then returns before loading any HTML.
					if(status.equals("success")){
						//头部
						JSONObject jsondataObj = jsonobj.getJSONObject("data");
						kbtitle = jsondataObj.getString("title") ;
						tv_title.setText(kbtitle);
						kbtime =  jsondataObj.getString("publish_ts");
						// publish_ts is read as milliseconds since the epoch and shown as
						// "yyyy-MM-dd HH:mm" in the device's time zone.
						long time = Long.parseLong(kbtime);
						Date date = new Date(time);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
						tv_time.setText(sdf.format(date).toString());
						
						kbRawContent= jsondataObj.getString("raw_content");
						kbcontent =  jsondataObj.getString("food_content");
						String path=  jsondataObj.getString("pic_paths");
						kbPath_s=path;
						kbPath="";
						// pic_paths "a,b" gives kbPath "a", which is downloaded into mImageView;
						// that view is also the source of the share image. An empty pic_paths
						// splits to [""], so kbPath is empty and no download starts.
						String[] patharr=path.split(",");
						kbPath=patharr[0];
						if(kbPath.length()>0){
							DownPic downpic=new DownPic();
							downpic.execute(mImageView,kbPath);
						}
						
						// Read before the icon updates below, which choose "_on" drawables when
						// the value is 1.
						isfav = jsondataObj.getInt("is_fav");
						isup = jsondataObj.getInt("is_up");
						
						
						int favnum=jsondataObj.getInt("fav_num");
						int upnum=jsondataObj.getInt("up_num");
						int commentnum=jsondataObj.getInt("comment_num");
						kbCommentnum=commentnum;
						
						// A count of 0 hides its badge. The badge background follows the matching
						// on/off state, here and again in postUp and postFav.
						if(favnum>0){
							tv_favnum.setText(String.valueOf(favnum));
							tv_favnum.setVisibility(View.VISIBLE);
						}else{
							tv_favnum.setVisibility(View.GONE);
						}
					    if(isfav == 1){
					    	btn_fav.setImageResource(R.drawable.kb_details_ico04_on);
					    	tv_favnum.setBackgroundResource(R.drawable.round_tishi02);
					    }else{
					    	btn_fav.setImageResource(R.drawable.kb_details_ico04);
					    	tv_favnum.setBackgroundResource(R.drawable.round_tishi);
					    }
							
						
						if(upnum>0){
							tv_upnum.setText(String.valueOf(upnum));
							tv_upnum.setVisibility(View.VISIBLE);
						}else{
							tv_upnum.setVisibility(View.GONE);
						}
						if(isup==1){
							tv_upnum.setBackgroundResource(R.drawable.round_tishi02);
							btn_up.setImageResource(R.drawable.kb_details_ico03_on);
						}else{
							btn_up.setImageResource(R.drawable.kb_details_ico03);
							tv_upnum.setBackgroundResource(R.drawable.round_tishi);
						}
						if(commentnum>0){
							tv_commentnum.setText(String.valueOf(commentnum));
							tv_commentnum.setVisibility(View.VISIBLE);
						}else{
							tv_commentnum.setVisibility(View.GONE);
						}


						
						// Added first because addheader reads its content from index 0. It carries
						// source, author, editor, the food_content HTML and one KBTypeModel per
						// tag.
						KBModel item = new KBModel();
						//底部类型
						item.setKb_viewtype(1);
						item.setSource(QingbiCommon.isStringNull(jsondataObj.getString("source")));
						item.setAuthor(QingbiCommon.isStringNull(jsondataObj.getString("author")));
						item.setEditor(QingbiCommon.isStringNull(jsondataObj.getString("editor")));
						item.setKb_content(kbcontent);
						
						JSONArray jsonArraytag =  jsondataObj.getJSONArray("tags");
						for(int i=0;i<jsonArraytag.length();i++){
							JSONObject oj = jsonArraytag.getJSONObject(i);
							KBTypeModel itemtype = new KBTypeModel();
							itemtype.setTag_name(oj.getString("tag"));
							itemtype.setTag_id(oj.getString("article_tag_id"));
							item.kbtypelist.add(itemtype);//标签列表
						}
						mCommonKBData.add(item);
						
						// Each related_foods group adds a type-5 row and then one type-6 row per
						// food. For example, two groups with 3 and 1 foods add 2 + 4 = 6 rows
						// after row 0.
						JSONArray jsonArrayrlatedfoods = jsondataObj.getJSONArray("related_foods");
						for(int i=0;i<jsonArrayrlatedfoods.length();i++){
							JSONObject oj01 = jsonArrayrlatedfoods.getJSONObject(i);
							String name = oj01.getString("name");
							String article_item_id = oj01.getString("article_item_id");
							String has_more = oj01.getString("has_more");
							
							KBModel item1 = new KBModel();
							item1.setKb_viewtype(5);
							item1.setArticle_item_id(article_item_id);
							item1.setArticle_item_name(name);
							item1.setHas_more(has_more);
							mCommonKBData.add(item1);
							
							JSONArray jsonfoods = oj01.getJSONArray("foods");
							for(int j=0;j<jsonfoods.length();j++){
								JSONObject oj = jsonfoods.getJSONObject(j);
				
								KBModel item2 = new KBModel();
								item2.setKb_viewtype(6);
								item2.setFingerprint(oj.getString("fingerprint"));
								item2.setUnit_calory(oj.getString("unit_calory"));
								item2.setUnit_coin(oj.getString("unit_coin"));
								item2.setFood_name(oj.getString("food_name"));
								item2.setPic_path(oj.getString("pic_path"));
								item2.setUnit_type(oj.getString("unit_type"));
								// Each food row records the current calorie display type from
								// QingbiCommon so the adapter can show the matching unit.
								item2.setColoryType(QingbiCommon.getCalorictype(context));
								mCommonKBData.add(item2);//详情热量
							}
							
						}
						
						//相关
						JSONArray jsonArray = jsondataObj.getJSONArray("relateds");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject oj = jsonArray.getJSONObject(i);
							// One type-3 row goes before the first related article, only when
							// relateds is not empty.
							if(i==0){
								KBModel item1 = new KBModel();
								item1.setKb_viewtype(3);
								mCommonKBData.add(item1);
							}

							KBModel item1 = new KBModel();
							item1.setKb_viewtype(2);
							String path2=  oj.getString("pic_paths");
							String[] patharr2=path2.split(",");
							// A related article whose pic_paths is empty splits to [""], so it
							// becomes type 4 instead of type 2.
							if(patharr2[0].length()==0){
								item1.setKb_viewtype(4);
							}
							item1.setKb_pic(path2);
							item1.setKb_id(oj.getString("article_id"));
							item1.setKb_content(oj.getString("content"));
							item1.setKb_source(oj.getString("source"));
							item1.setKb_title(oj.getString("title"));
							item1.setKb_time(oj.getString("publish_ts"));
							mCommonKBData.add(item1);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context, "数据异常");
					
				}
				
				// Runs after every successful HTTP reply, whether parsing worked or not, so the
				// header WebView is always set up.
				addheader();
				curAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(progressDialog!=null)
					progressDialog.dismiss();
				QingbiCommon.showAlerDialog(context, "网络连接失败");
				// first() has already emptied the rows, so this redraw leaves an empty list under
				// the alert.
				curAdapter.notifyDataSetChanged();	
			}
		});
    
    }
	
	/**顶
	 * 
	 */	
	private void postUp() {
		// Touches outside the dialog do not dismiss it, so further taps are blocked until a
		// callback dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在请求网络...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object()
	                .key("user_id").value(QingbiRestClient.getMyUserId(this))
	                .key("article_id").value(articleid)
	                .endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue="+realJsonValue);
		RequestParams liparam  = null;
        try {
        	liparam  = new RequestParams("data",AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        
        // POST /article/up; on success the reply's data field holds the new up count.
        QingbiRestClient.post("/article/up?",liparam, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				if(progressDialog!=null)
					progressDialog.dismiss();
				String response =new  String(responseBody); 
				try {
					String responseString = AesUtil.decrypt(response);

					System.out.println("response="+response);
					System.out.println("responseString="+responseString);
					JSONObject jsonobj=new JSONObject(responseString);
					String status=jsonobj.getString("status");
					if(status.equals("success")){
						// The server returns only the new total, and the local flag is flipped
						// rather than read back. For example, with isup 0 and data 5, the badge
						// shows "5" highlighted and isup becomes 1.
						int upnum = jsonobj.getInt("data");
						if(upnum>0){
							tv_upnum.setText(String.valueOf(upnum));
							tv_upnum.setVisibility(View.VISIBLE);
						}else{
							tv_upnum.setVisibility(View.GONE);
						}
						if(isup==0){
							isup=1;	
	        				tv_upnum.setBackgroundResource(R.drawable.round_tishi02);
	        				btn_up.setImageResource(R.drawable.kb_details_ico03_on);
	        			}
						else{	
							isup=0;	
							btn_up.setImageResource(R.drawable.kb_details_ico03);
	        				tv_upnum.setBackgroundResource(R.drawable.round_tishi);
	        			}
					}else{
						QingbiCommon.showAlerDialog(context, "赞失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context, "数据异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(progressDialog!=null)
					progressDialog.dismiss();
				QingbiCommon.showAlerDialog(context, "网络超时");
			}
		});        
	}
	
	/**收藏
	 * 
	 */	
	private void postFav() {
		// Same flow as postUp, against /article/fav and the isfav flag.
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("正在请求网络...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object()
	                .key("user_id").value(QingbiRestClient.getMyUserId(this))
	                .key("article_id").value(articleid)
	                .endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue="+realJsonValue);
		RequestParams liparam  = null;
        try {
        	liparam  = new RequestParams("data",AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        
        QingbiRestClient.post("/article/fav?",liparam, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				if(progressDialog!=null)
					progressDialog.dismiss();
				String response =new  String(responseBody); 
				try {

					String responseString = AesUtil.decrypt(response);

					System.out.println("response="+response);
					System.out.println("responseString="+responseString);
					JSONObject jsonobj=new JSONObject(responseString);
					String status=jsonobj.getString("status");
					if(status.equals("success")){
						
						// data is the new favourite total; isfav flips locally in the same way as
						// isup in postUp.
						int favnum = jsonobj.getInt("data");
						if(favnum>0){
							tv_favnum.setText(String.valueOf(favnum));
							tv_favnum.setVisibility(View.VISIBLE);
						}else{
							tv_favnum.setVisibility(View.GONE);
						}
						if(isfav==0){
							isfav=1;
							btn_fav.setImageResource(R.drawable.kb_details_ico04_on);
	        				tv_favnum.setBackgroundResource(R.drawable.round_tishi02);
	        			}
						else{
							isfav=0;
							btn_fav.setImageResource(R.drawable.kb_details_ico04);
	        				tv_favnum.setBackgroundResource(R.drawable.round_tishi);
	        			}
					}else{
						QingbiCommon.showAlerDialog(context, "收藏失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context, "数据异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(progressDialog!=null)
					progressDialog.dismiss();
				QingbiCommon.showAlerDialog(context, "网络超时");
			}
		});	
		
	}
	
	/**
	 * Called after each load. It sets up the header WebView again and loads row 0's HTML into it.
	 */
	private void addheader(){
		WebView  webView=(WebView) web_view.findViewById(R.id.webv_content);
		// Making the view non-focusable keeps the header WebView
		// from taking focus from the list rows.
		webView.setBackgroundColor(Color.TRANSPARENT); 
		webView.setFocusable(false);
		
		// Every link tap inside the article comes here. Returning true keeps the WebView itself
		// from navigating.
		webView.setWebViewClient(new WebViewClient() {    
			@Override    
			public boolean shouldOverrideUrlLoading(WebView view, String url) {    
				String[] urlArray = url.split("=");
				// A food link carries the fingerprint after an "=". Only the text between the
				// first and second "=" is used, so "x?fp=abc" gives "abc"; a link without one
				// opens nothing.
				if (urlArray.length < 2) {
					return true;
				}
				String fpstr=urlArray[1];
				Intent i=new Intent(KBDetailsActivity.this,FoodDetailsActivity.class);
				i.putExtra("food_fp", fpstr); 
				i.putExtra("title", "食物详情");
				i.putExtra("fromnum", 1);
				startActivity(i);
				return true;  
			}  

		}); 

		//无数据时不加载正文
		if(mCommonKBData.isEmpty())
			return;
		// Row 0 is the type-1 row, so this is the article's food_content HTML wrapped in html and
		// body tags. A null base URL means relative links resolve against about:blank.
		String content=mCommonKBData.get(0).getKb_content();
		String htmlString = "<html><body>"+content+"</body></html>"; 
		webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
	}
	
	/**
	 * Gives WeChat a transaction id made of the type followed by the current milliseconds, or only
	 * the milliseconds when type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}


	//activity refresh
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		System.out.println("requestCode="+requestCode);
		System.out.println("resultCode="+resultCode);
		// Only the result code is checked: result code 2 from any child screen reloads the
		// article, whatever the request code.
		switch (resultCode) {
		case 2:
			System.out.println("requestCode="+requestCode);
			handler.sendEmptyMessage(0);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//menu
	private void popShareMenu(){
		// A new popup is built on each tap with itemsOnClick as its button handler, and shown at
		// the bottom center of R.id.main.
		menuWindow = new SelectRecordPopupWindow(KBDetailsActivity.this,itemsOnClick,R.layout.alert_dialog_share);
		//显示窗口   
		menuWindow.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	//share
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){
		public void onClick(View v) {
			// The popup closes before any share starts, whichever button was tapped.
			menuWindow.dismiss();
			switch (v.getId()) {
			// Both WeChat buttons share this path. The timeline button uses the timeline scene and
			// share type "2", the chat button the session scene and type "1".
			case R.id.btn_pyq:
			case R.id.btn_wx:

				WXWebpageObject webpage = new WXWebpageObject();
				// The shared link is the server's preview page for this article_id.
				webpage.webpageUrl = QingbiRestClient.getBaseShareUrl()+"/article/preview?article_id="+articleid+"&preview=1" ;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title =kbtitle;
				// The description keeps at most the first 50 characters of the raw content.
				if(kbRawContent.length()>50){
					msg.description=kbRawContent.substring(0,50);
				}else{
					msg.description=kbRawContent;
				}
				
				// A path shorter than 10 characters counts as no picture, and the launcher icon
				// replaces the header image so the thumbnail comes from it. A path of exactly 10
				// characters counts as a picture here but not in the Weibo and Qzone branches,
				// which test for more than 10.
				if(kbPath.length()<10){
					mImageView.setImageResource(R.drawable.ic_launcher);
				}
				try {
					//获取imageview上bitmap
					BitmapDrawable bitmapDrawable = (BitmapDrawable) mImageView.getDrawable();
					// Cuts a 99x99 square from the top-left of the shown bitmap. If that fails,
					// for example on a smaller bitmap, the catch sends the message without a
					// thumbnail.
					Bitmap   thumb   =   Bitmap.createBitmap(bitmapDrawable.getBitmap(), 0, 0, THUMB_SIZE, THUMB_SIZE);   
					msg.thumbData = Util.bmpToByteArray(thumb, true);
				} catch (Exception e1) {
					e1.printStackTrace();
				} 

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// postShare reports the share before sendReq and does not depend on what WeChat
				// then does.
				if(v.getId()==R.id.btn_pyq){
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					postShare(kbtitle,"2");
				}else{
					req.scene = SendMessageToWX.Req.WXSceneSession;
					postShare(kbtitle,"1");
				}

				api.sendReq(req);
				
				break;
			case R.id.btn_sina:
				// Without the Weibo client it only registers and shows a toast; no share is
				// reported.
				if(!mWeiboShareAPI.isWeiboAppInstalled()){
					mWeiboShareAPI.registerApp();
					Toast.makeText(KBDetailsActivity.this,"新浪未安装客户端",Toast.LENGTH_SHORT).show();;
				}else{
					// More than 10 characters sends the downloaded picture; otherwise
					// sendMultiMessage uses the launcher icon.
					if(kbPath.length()>10)
						sendMultiMessage(true,true);
					else
						sendMultiMessage(true,false);
						
					postShare(kbtitle,"3");
				}
				
				break;
			case R.id.btn_qqkj:	
				// Creates the Tencent instance held in MainActivity's static field only when none
				// exists yet, so later shares reuse it.
				if (MainActivity.mTencent == null) {
					MainActivity.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", KBDetailsActivity.this);
				}
						Bundle params = new Bundle();
						params.putInt("req_type", 1);
						// With a picture, every comma-separated path in kbPath_s is sent;
						// otherwise one icon URL from the server is sent.
						if(kbPath.length()>10){
							ArrayList<String> imageUrls = new ArrayList<String>();
							String[] patharr=kbPath_s.split(",");
							for(int i=0;i<patharr.length;i++)
								imageUrls.add(patharr[i]);
							params.putStringArrayList("imageUrl", imageUrls);
						}else{
							ArrayList<String> imageUrls = new ArrayList<String>();
							imageUrls.add(QingbiRestClient.getBaseUrl3()+"/static/images/ic_launcher.png");
							params.putStringArrayList("imageUrl", imageUrls);
						}
						params.putString("title", kbtitle);
						params.putString("summary", kbRawContent);
						params.putString("targetUrl", QingbiRestClient.getBaseShareUrl()+"/article/preview?article_id="+articleid+"&preview=1");
						// The share starts on a background thread, and postShare below runs at
						// once without waiting for qZoneShareListener.
						doShareToQzone(params);
						
						postShare(kbtitle,"4");
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Callbacks for the Qzone share: a toast on error or completion, nothing on cancel.
	 */
	IUiListener qZoneShareListener = new IUiListener() {

		@Override
		public void onCancel() {

		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(KBDetailsActivity.this,"分享失败",Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(KBDetailsActivity.this,"分享成功",Toast.LENGTH_SHORT).show();
		}
	};


	/**
	 * Runs shareToQzone on a new thread so the caller returns right away; its outcome comes back
	 * through qZoneShareListener.
	 */
	private void doShareToQzone(final Bundle params) {
		//新开线程进行QQ空间分享  
		new Thread(new Runnable() {
			@Override
			public void run() {  
				MainActivity.mTencent.shareToQzone(KBDetailsActivity.this, params, qZoneShareListener);   
			}   
		}).start();  
	}

	/** 微博分享
	 * 
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 从当前应用唤起调用后,获取微博客户端的返回信息,将返回结果回调到onResponse方法中
		if(mWeiboShareAPI != null){
			mWeiboShareAPI.handleWeiboResponse(intent,this);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 show the success, cancelled and failed toasts; any other code shows
		// nothing.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this, 
					getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg, 
					Toast.LENGTH_LONG).show();
			break;
		}
	}


	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	private void sendMultiMessage(boolean hasText,boolean hasImage) {

		// Both callers pass hasText true. The image is either the picture shown in mImageView or,
		// from getImageObjDef, the launcher icon.
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}

		if (hasImage) {
			weiboMessage.imageObject = getImageObj();
		}else{
			weiboMessage.imageObject =getImageObjDef();
		}
		
		// 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transation唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(this, request);
	}

	/**
	 * 创建文本消息对象。
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj() {		
		TextObject textObject = new TextObject();
		// Text with the title in book-title brackets, the preview link for this article_id and an
		// attribution.
		String contentnew="推荐文章《"+kbtitle+"》大家可以看下，"+QingbiRestClient.getBaseShareUrl()+"/article/preview?article_id="+articleid+"&preview=1 (分享自 @示例应用)";	
		textObject.text = contentnew;
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		// Sends whatever mImageView shows, which is the launcher icon if a WeChat share without a
		// picture has already replaced it.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) mImageView.getDrawable();
		imageObject.setImageObject(bitmapDrawable.getBitmap());
		return imageObject;
	}
	
	/**
	 * 创建图片消息对象。
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObjDef() {
		ImageObject imageObject = new ImageObject();
		// Puts the launcher icon into mImageView, so the header shows the icon after this share.
		mImageView.setImageResource(R.drawable.ic_launcher);
		BitmapDrawable bitmapDrawable = (BitmapDrawable) mImageView.getDrawable();
		imageObject.setImageObject(bitmapDrawable.getBitmap());
		return imageObject;
	}
	
	/**
	 * 分享数量
	 */
	private void postShare(String con,String type) {
		// Reports a share with the title as content and the caller's type: "1" WeChat chat, "2"
		// timeline, "3" Weibo, "4" Qzone.
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object()
	                .key("user_id").value(QingbiRestClient.getMyUserId(this))
	                .key("content").value(con)
	                .key("share_type").value(type)
	                .key("article_id").value(articleid)
	                .endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue="+realJsonValue);
		RequestParams liparam  = null;
        try {
        	liparam  = new RequestParams("data",AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        
        // Both callbacks are empty, so the result of the report is never checked and causes no UI
        // change.
        QingbiRestClient.post("/article/share?",liparam, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});	
    
	}
}
