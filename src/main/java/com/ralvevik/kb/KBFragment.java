/*
 * Shows knowledge-base tags as rows of up to three buttons and opens the article list for
 * whichever tag is tapped. Each onResume calls getTagNetDate, which fetches the tags once with an
 * encrypted GET, stores them in mCommonKBTypeData, and then has addFeilei rebuild the rows. Later
 * resumes reuse that cached list and skip the request. A tap passes the tag id and the button text
 * to KBListActivity, and the search text view opens KBSearchMainActivity.
 */
package com.ralvevik.kb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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

@SuppressLint("SetJavaScriptEnabled")
public class KBFragment extends Fragment implements View.OnClickListener{
	
	private View fragmentView;
	private LayoutInflater inf;
	private ProgressDialog progressDialog;
	/**
	 * Cache of tags shared by the network callback and addFeilei; it is filled only when a reply
	 * has status "success", so an empty reply or a failure leaves it empty and the next onResume
	 * asks again.
	 */
	private List<KBModel> mCommonKBTypeData = new ArrayList<KBModel>();
	private LinearLayout lly_fenlei;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept because addFeilei inflates its rows later, from the network callback, after
		// onCreateView has returned.
		inf=inflater;
		fragmentView = inflater.inflate(R.layout.activity_kbmain, container,
				false);
		TextView textv_search=(TextView) fragmentView.findViewById(R.id.textv_search);
		 textv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent  intent= new Intent(getActivity(),KBSearchMainActivity.class);
				startActivity(intent);
			}
		});
		 // Container that addFeilei clears and refills on every rebuild.
		 lly_fenlei=(LinearLayout) fragmentView.findViewById(R.id.lly_fenlei);
		return fragmentView;
	}
	
	/**
	 * When the cache already holds tags, rows are rebuilt at once; otherwise the rows are built
	 * from the reply callback.
	 */
	private void getTagNetDate() {
			if(mCommonKBTypeData.size()>0){
				addFeilei();
			}
			else{
				String realJsonValue ="";
				
				System.out.println("realJsonValue="+realJsonValue);
				RequestParams liparam=null;
				try {
					// Any encryption exception is only printed, and the request below is still
					// sent with liparam left null.
					liparam=new RequestParams("data", AesUtil.encrypt(realJsonValue));
					System.out.println("data="+liparam.toString());
				} catch (Exception e1) {			e1.printStackTrace();	}
				QingbiRestClient.get("/tag/index?", liparam, new AsyncHttpResponseHandler() {						
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						//请求成功
						if(progressDialog!=null){ progressDialog.dismiss(); }
						String response = new String(responseBody);
						try {
							// The body is decrypted before parsing; an exception at any step is
							// printed, and items added before it stay in the cache.
							String responseString =AesUtil.decrypt(response) ;
								System.out.println("response="+response);
								System.out.println("responseString="+responseString);
								JSONObject  jsonobj=new JSONObject(responseString);
								if(jsonobj.getString("status").equals("success")){
									JSONArray jsonArray =jsonobj.getJSONArray("data");
									for(int i=0;i<jsonArray.length();i++){
										JSONObject oj = jsonArray.getJSONObject(i);
										KBModel item=new KBModel();
									
										// Each element supplies article_tag_id as the id, which
										// addFeilei later parses as an int, and tag as the button
										// text.
										item.setKb_id(oj.getString("article_tag_id"));
										item.setKb_title(oj.getString("tag"));
										mCommonKBTypeData.add(item);
									}
								}
						} catch (Exception e) {		
							e.printStackTrace();
						}
						// Runs even after a parse error, so the rows always match whatever the
						// cache holds, including none.
						addFeilei();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						//请求失败
						if(progressDialog!=null){ progressDialog.dismiss(); }
						// Only an alert is shown here; the cache stays as it was.
						QingbiCommon.showAlerDialog(getActivity(),"网络连接失败");
					}
				});
			}	
		}
		
	/**
	 * Row count is the ceiling of tags divided by three; for example 7 tags give 7/3 = 2 with
	 * remainder 1, so 3 rows, and the last row gets one button.
	 */
	private void addFeilei() {
		lly_fenlei.removeAllViews();
		
		int allcount=mCommonKBTypeData.size();
		if(allcount>0){
			int row = allcount/3;			
			int rowys= allcount%3;
			if(rowys>0){
				row=row+1;
			}
			int i_id=0;
			for(int i=0;i<row;i++){
				// Each row comes from a fresh inflate, so a slot left empty keeps the visibility
				// set in the item layout.
				View viewline=inf.inflate(R.layout.activity_kbmain_item, null);
				for(int j=0;j<3;j++){
					// Once every tag is placed, the remaining slots of the last row are skipped.
					if(i_id==mCommonKBTypeData.size()){ continue; }
					KBModel kbm = mCommonKBTypeData.get(i_id);
					i_id=i_id+1;
					// The id must be a decimal integer string; otherwise Integer.valueOf throws
					// NumberFormatException, and nothing in this method catches it.
					int curTag = Integer.valueOf(kbm.getKb_id());
					String tagName=kbm.getKb_title();
							switch (j) {
							case 0:
								Button  btn01=(Button) viewline.findViewById(R.id.bt1);
									btn01.setVisibility(View.VISIBLE);	
									// The integer tag is what onClick reads back to pick the list.
									btn01.setTag(curTag);
									btn01.setText(tagName);
									btn01.setOnClickListener(this);		
								break;
							case 1:
								Button  btn02=(Button) viewline.findViewById(R.id.bt2);
								btn02.setVisibility(View.VISIBLE);		
								btn02.setTag(curTag);
								btn02.setText(tagName);
								btn02.setOnClickListener(this);		
								break;
							case 2:
								Button  btn03=(Button) viewline.findViewById(R.id.bt3);
								btn03.setVisibility(View.VISIBLE);											
							btn03.setOnClickListener(this);
							btn03.setText(tagName);
							btn03.setTag(curTag);
								break;

							default:
								break;
							}
				}
				
				lly_fenlei.addView(viewline);
			}
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Called from onResume, so returning to the fragment rebuilds the rows, normally from the
		// cache.
		getTagNetDate();	
		StatService.onPageStart(getActivity(),"资讯-首页");
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(),"资讯-首页");
	}
	@Override
	public void onClick(View v) {
		Intent intent =new  Intent(getActivity(),KBListActivity.class);
		intent.putExtra("tag",Integer.valueOf(v.getTag().toString()));
		Button b=(Button) v;
		String buttonText = b.getText().toString();
		intent.putExtra("title",buttonText);
		startActivity(intent);
	}
}
