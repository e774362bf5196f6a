/*
 * Shows the article tags as a grid of buttons, three per row, and opens a tag's article list when
 * one is tapped. Each resume calls getTagNetDate, which rebuilds the grid from mCommonKBTypeData
 * if that list already holds tags. Otherwise it sends a GET with an AES-encrypted empty payload,
 * decrypts the reply, and refills the list from its data array. Only then does addFeilei lay the
 * grid out. The list is shared between the network callback and the grid builder, and the callback
 * runs after onResume has returned. onClick reads back the id stored in each button's tag and
 * passes it, with the button text, to KBListActivity.
 */
package com.ralvevik.kb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.ralvevik.adapter.KBModel;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.utils.AesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class KBTypeActivity extends Activity implements OnClickListener{
	private LinearLayout lly_fenlei;
	/**
	 * Tags cached for this activity's lifetime; once it is non-empty, later resumes redraw from it
	 * without touching the network.
	 */
	private List<KBModel> mCommonKBTypeData = new ArrayList<KBModel>();
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kbtype);
		
		lly_fenlei=(LinearLayout)findViewById(R.id.lly_fenlei);
		
		Button btn_top_right = (Button) findViewById(R.id.btn_top_right);
		
		
		btn_top_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KBTypeActivity.this.finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		getTagNetDate();
		// Paired with onPageEnd in onPause under the same label, so each visible span is reported
		// as one page view.
		StatService.onPageStart(this, "资讯-首页");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "资讯-首页");
	}
	private void getTagNetDate()
	{
		if(mCommonKBTypeData.size()>0){
			addFeilei();
		}else{
				String realJsonValue = "";
				System.out.println("realJsonValue="+realJsonValue);
				RequestParams liparam=null;
				try {
					// The payload is the encrypted empty string; if encryption throws, liparam
					// stays null and the request below still goes out with it.
					liparam = new RequestParams("data",AesUtil.encrypt(realJsonValue));
					System.out.println("data="+liparam.toString());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				QingbiRestClient.get("/tag/index?", liparam, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if(progressDialog!=null)
						progressDialog.dismiss();
						// Decodes the body with the platform default charset before AES
						// decryption.
						String response = new String(responseBody);
						try {
							String responseString=AesUtil.decrypt(response);
							System.out.println("response="+response);
							System.out.println("responseString="+responseString);
							JSONObject jsonobj=new JSONObject(responseString);
							// A status other than "success" leaves the list as it was, yet
							// addFeilei below still redraws from it.
							if(jsonobj.getString("status").equals("success")){
								JSONArray jsonArray=jsonobj.getJSONArray("data");
								// A resume while the request was out sent it twice; each reply
								// replaces the list.
								mCommonKBTypeData.clear();
								for(int i=0;i<jsonArray.length();i++){
									JSONObject oj=jsonArray.getJSONObject(i);
									KBModel item=new KBModel();
									item.setKb_id(oj.getString("article_tag_id"));
									item.setKb_title(oj.getString("tag"));
									mCommonKBTypeData.add(item);
								}
							}						
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Reached even after a decrypt or parse exception, so the grid shows
						// whatever the list holds; an empty list just clears the container.
						addFeilei();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if(progressDialog!=null)
						progressDialog.dismiss();
						QingbiCommon.showAlerDialog(KBTypeActivity.this, "网络连接失败");
					}
				});			
		}	
	}
	private void addFeilei()
	{
		// Clears earlier rows so each resume rebuilds the grid instead of appending a second copy.
		lly_fenlei.removeAllViews();
		
		LayoutInflater li=this.getLayoutInflater();
		int allcount=mCommonKBTypeData.size();
		if(allcount>0){
			// Row count is the ceiling of count/3: for 7 tags, 7/3 = 2 with remainder 1, giving 3
			// rows, and the last row fills only bt1.
			int row=allcount/3;
			int rowys=allcount%3;
			if(rowys>0)
				row=row+1;
			int i_id=0;//初始ID
			for(int i=0;i<row;i++){
				View viewline=li.inflate(R.layout.activity_kbmain_item, null);
				for(int j=0;j<3;j++){
					// Ends the final partial row once every tag is placed.
					if(i_id==mCommonKBTypeData.size()){
						break;
					}
					KBModel kbm=mCommonKBTypeData.get(i_id);
					// article_tag_id must be numeric text, since Integer.valueOf throws on
					// anything else.
					int curTag=Integer.valueOf(kbm.getKb_id());
					String tagName=kbm.getKb_title();
					switch(j){
					case 0:
						Button btn01=(Button)viewline.findViewById(R.id.bt1);
						// Only filled slots are made visible; unfilled buttons in the last row
						// keep whatever visibility the row layout gives them.
						btn01.setVisibility(View.VISIBLE);
						btn01.setTag(curTag);
						btn01.setText(tagName);
						btn01.setOnClickListener(this);
						break;
					case 1:
						Button btn02=(Button)viewline.findViewById(R.id.bt2);
						btn02.setVisibility(View.VISIBLE);
						btn02.setTag(curTag);
						btn02.setText(tagName);
						btn02.setOnClickListener(this);
						break;
					case 2:
						Button btn03=(Button)viewline.findViewById(R.id.bt3);
						btn03.setVisibility(View.VISIBLE);
						btn03.setOnClickListener(this);
						btn03.setText(tagName);
						btn03.setTag(curTag);
						break;
					default:
						break;
					}
					i_id++;							
				}
				lly_fenlei.addView(viewline);
			}
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent=new Intent(KBTypeActivity.this,KBListActivity.class);
		// Every view that reaches here is a grid button whose tag is an Integer set in addFeilei,
		// because the close button uses its own listener.
		intent.putExtra("tag", Integer.valueOf(v.getTag().toString()));
		Button b=(Button)v;
    	String buttonText=b.getText().toString();
		intent.putExtra("title", buttonText);
		KBTypeActivity.this.startActivity(intent);
	}

}
