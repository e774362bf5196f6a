/*
 * Shows the user's weight records as a paged list fetched from the server. Each row can be viewed,
 * edited or deleted, or given a photo. Every request body is a JSON object encrypted with AesUtil
 * and sent as the data parameter. Each response is decrypted and its status field checked. Handler
 * message 0 clears the list and refetches page one, and message 1 uploads the saved picture.
 * onResume and each successful upload or delete send message 0. The popup menu and checkPic both
 * record the chosen row's weight_day, which the delete and upload requests then send.
 */
package com.renralin.weight;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.adapter.CheckMainListListener;
import com.renralin.adapter.WeightListAdapter;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.model.WeightModel;
import com.renralin.record.SelectRecordPopupWindow;
import com.renralin.utils.AesUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class WeightListActivity extends Activity implements OnScrollListener
,CheckMainListListener
{

	/**
	 * Rows backing curAdapter; first() empties it and each page response appends to it.
	 */
	private  List <WeightModel> mWeightData = new ArrayList<WeightModel>();
	private ListView listView_food;
	private WeightListAdapter curAdapter ;
	private ProgressBar pg ;
	/**
	 * A page with at least this many rows advances page_num, and onStateChanged loads more only
	 * when the last page held exactly this many; page_size below is the same 10.
	 */
	private  int listNum = 10; // 每次下载初始化数据列表数目
	/**
	 * Length of the last page received; together with listNum it decides footer visibility in
	 * onScroll and whether scrolling may fetch more.
	 */
	private  int endListNum = 0; // 每次下载返回数目  
	private boolean loadingMore; // a next page is asked for and its rows have not landed yet
	private View moreView;
	/**
	 * 1-based page sent as page_no; first() resets it to 1 and it rises only after a full page
	 * arrives.
	 */
	private int page_num = 1;
	private int page_size = 10;
	private Context context = this;
	private ProgressDialog progressDialog;
	private RelativeLayout rlayout_noinfo;
	/**
	 * weight_day of the row last chosen through popM or checkPic; delItem and startPic send it to
	 * name the record they act on.
	 */
	private String weight_day;
	private ImageButton photoBtnImg;
	SelectRecordPopupWindow menuWindow;
	/**
	 * Footer is added after the rows, so an item position here is also the index into mWeightData.
	 */
	private int selPopitemid;//弹出菜单对应的列表位置
	/**
	 * Path of the JPEG written in onActivityResult, read by startPic when message 1 arrives.
	 */
	private String picPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weight_list);
		ImageButton imgbtn_top_left = (ImageButton) findViewById(R.id.imgbtn_top_left);	
		imgbtn_top_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton imgbtn_top_right = (ImageButton) findViewById(R.id.imgbtn_top_right);
		imgbtn_top_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WeightListActivity.this,AddWeightActivity.class);
 				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");//注意是"M" 不是"m"
				String weightday = sdf.format(new Date());
				// The add form is opened for today, formatted as year, month and day digits with
				// no separators.
				intent.putExtra("type", "add");
				intent.putExtra("weight_day",weightday);
				startActivityForResult(intent,1);
			}
		});
		rlayout_noinfo = (RelativeLayout)findViewById(R.id.rlayout_noinfo);
		curAdapter = new WeightListAdapter(this, mWeightData);
		curAdapter.setListener(this);
		listView_food = (ListView) findViewById(R.id.listview_food);
		moreView = getLayoutInflater().inflate(R.layout.listview_moredata, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		// Passing false makes the footer unselectable, so a tap on it fires no item click and
		// never indexes past mWeightData.
		listView_food.addFooterView(moreView, null, false);
		listView_food.setAdapter(curAdapter);
		listView_food.setOnScrollListener(this);
		listView_food.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				selPopitemid = position;  
				popM(); 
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
	/**
	 * Shows the edit popup, whose button clicks go to itemsOnClick, at the bottom of the main
	 * layout, then records the chosen row's weight_day for a later delete or upload.
	 */
	private void popM() {  
		menuWindow = new SelectRecordPopupWindow(WeightListActivity.this, itemsOnClick,R.layout.alert_dialog_weightedit);  
		//设置控件位置
		menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM|Gravity.CENTER, 0, 0);   
		WeightModel fm = mWeightData.get(selPopitemid);	
		weight_day = fm.getWeight_day();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen, including from the add or edit forms, reloads the list from
		// page one.
		handler.sendEmptyMessage(0);
		// Page-timing statistics start here and end in onPause under the same page name.
		StatService.onPageStart(this, "体重-列表页");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "体重-列表页");
	}
	//为弹出窗口实现监听类  
	private OnClickListener itemsOnClick = new OnClickListener(){  
		// The popup is dismissed first, then the button id picks the action; edit and view both
		// copy every measurement of the row at selPopitemid into extras.
		public void onClick(View v) {  
			menuWindow.dismiss();  
			switch (v.getId()) {  
			case R.id.btn_editeweight: {
				WeightModel fm = mWeightData.get(selPopitemid);					
				Intent i = new Intent(WeightListActivity.this, AddWeightActivity.class);
				i.putExtra("type", "modify");
				i.putExtra("weight_day", fm.getWeight_day());
				i.putExtra("bmi", fm.getBmi());
				i.putExtra("water_num", fm.getWater_num());
				i.putExtra("physical_age", fm.getPhysical_age());
				{
					i.putExtra("total_fat_num", fm.getTotal_fat_num());
					i.putExtra("muscle_num", fm.getMuscle_num());
					i.putExtra("inner_fat_num", fm.getInner_fat_num());
					i.putExtra("weight_num", fm.getWeight_num());
					// onActivityResult ignores request code 0; the refreshed list comes from
					// onResume instead.
					startActivityForResult(i,0);
				}
				break;	
			}
			case R.id.btn_viewweight:
			{
				WeightModel fm = mWeightData.get(selPopitemid);					
				Intent i = new Intent(WeightListActivity.this, WeightResActivity.class);
				i.putExtra("type", "view");
				i.putExtra("weight_day", fm.getWeight_day());
				i.putExtra("bmi", fm.getBmi());
				i.putExtra("water_num", fm.getWater_num());
				i.putExtra("physical_age", fm.getPhysical_age());
				{
					i.putExtra("total_fat_num", fm.getTotal_fat_num());
					i.putExtra("muscle_num", fm.getMuscle_num());
					i.putExtra("inner_fat_num", fm.getInner_fat_num());
					i.putExtra("weight_num", fm.getWeight_num());
					startActivityForResult(i,0);
				}
				break;
			}
			case R.id.btn_take_photo: 
			{ 
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) //检查SD卡是否存在
				{ 
					Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Without an output file the camera returns only a small bitmap in the data
					// extra, which onActivityResult then saves.
					startActivityForResult(intent, 1);
				}else 
				{ 
					Toast.makeText(WeightListActivity.this, "请插入SD卡", Toast.LENGTH_LONG).show(); 
				} 
				break;  
			} 
			case R.id.btn_pick_photo:
			{
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 2 marks a gallery pick in onActivityResult.
				startActivityForResult(intent, 2);
				break;
			}
			case R.id.btn_del:  
			{ 				
				delItem();
				break;  	
			}
			default:  
				break;  
			}  
		}  
	}; 
	/**
	 * Posts the file at picPath as pic_file, with the encrypted user id and weight_day in data. A
	 * success status reloads the list through message 0; any other status shows the server's
	 * message field.
	 */
	public void startPic()
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在上传...");
		String realJsonValue = "";
		try {
			realJsonValue = new JSONStringer()
			.object()
			.key("user_id").value(QingbiRestClient.getMyUserId(this))
			.key("weight_day").value(weight_day)
			.endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		File file = new File(picPath);
		try {
			// If encryption or the file lookup throws, the fields after it stay unset but the
			// request is still posted.
			params.put("data", AesUtil.encrypt(realJsonValue));
			params.put("pic_file",file);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		QingbiRestClient.post("/weight/pic?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bresponse) {
				if (progressDialog != null)
					progressDialog.dismiss();
				String response = new String(bresponse);
				try {
					// The raw body is ciphertext; only the decrypted text is JSON.
					String responseString = AesUtil.decrypt(response);
					System.out.println("response=" + response);
					System.out.println("responseString=" + responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					if (jsonobj.getString("status").equals("success")) {
						handler.sendEmptyMessage(0);
					}else 
					{
						QingbiCommon.showAlerDialog(context, jsonobj.getString("message"));
					}
						
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context, "网络超时异常");
				} 
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (progressDialog != null)
					progressDialog.dismiss();
				QingbiCommon.showAlerDialog(context, "网络连接失败");
			}
		});
	}
	/**
	 * Sends an HTTP DELETE naming the user and the selected weight_day. A success status reloads
	 * the list; any other status shows a delete-failed alert.
	 */
	private void delItem() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在删除...");
		progressDialog.show();
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer()
			.object()
			.key("user_id").value(QingbiRestClient.getMyUserId(this))
			.key("weight_day").value(weight_day)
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
		QingbiRestClient.delete("/weight?", liparam, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bresponse) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				String response = new String(bresponse);
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response=" + response);
					System.out.println("responseString=" + responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					if (jsonobj.getString("status").equals("success")) {
						handler.sendEmptyMessage(0);
					}else 
					{
						QingbiCommon.showAlerDialog(context, "删除失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context, "网络异常");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				QingbiCommon.showAlerDialog(context, "网络连接失败");
			}
		});
	}
	/**
	 * Created during activity construction on the main thread, so its messages run there. This
	 * lets network callbacks and onActivityResult trigger a reload (0) or an upload (1) through
	 * it.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				first();
				break;
			case 1:
				startPic();
				break;
			}
		};

	};

	/**
	 * Empties the rows and notifies the adapter before the request, so the old list disappears at
	 * once. Then shows a progress dialog, resets to page one and fetches it.
	 */
	private void first() {
		mWeightData.removeAll(mWeightData); // 删除所有元素
		curAdapter.notifyDataSetChanged();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在获取...");
		progressDialog.show();
		page_num = 1;
		getWeightListNetDate();
	}

	/**
	 * GETs page page_num of page_size rows for the user. On success it appends every record to
	 * mWeightData, so a fresh load must clear the list first, as first() does.
	 */
	private void getWeightListNetDate() {
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer()
			.object()
			.key("user_id").value(QingbiRestClient.getMyUserId(this))
			.key("page_no").value(page_num)
			.key("page_size").value(page_size)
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
		QingbiRestClient.get("/weight/list?", liparam, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bresponse) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Cleared on both success and failure so that scrolling can ask for the next page
				// again.
				loadingMore = false;
				String response = new String(bresponse);
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response=" + response);
					System.out.println("responseString=" + responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					if (jsonobj.getString("status").equals("success")) {

						JSONArray jsonArray = jsonobj.getJSONArray("data");
						// Each field is read with getString, so a missing key throws and ends the
						// loop; rows added before that stay in the list.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject oj = jsonArray.getJSONObject(i);
							WeightModel item = new WeightModel();	
							item.setUser_id(oj.getString("user_id"));
							item.setWeight_day(oj.getString("weight_day"));
							item.setRecord_ts(oj.getString("record_ts"));
							item.setLast_update_ts(oj.getString("last_update_ts"));
							item.setBmi(oj.getString("bmi"));
							item.setWater_num(oj.getString("water_num"));
							item.setPhysical_age(oj.getString("physical_age"));
							item.setPic_path(oj.getString("pic_path"));
							item.setTotal_fat_num(oj.getString("total_fat_num"));
							item.setMuscle_num(oj.getString("muscle_num"));
							item.setInner_fat_num(oj.getString("inner_fat_num"));
							item.setWeight_num(oj.getString("weight_num"));
							mWeightData.add(item);
						}
						// Example: 10 rows give endListNum 10 and page_num goes to 2 with the
						// footer kept; 4 rows give endListNum 4, page_num stays and onScroll hides
						// the footer.
						endListNum = jsonArray.length();
						if (jsonArray.length() >= listNum)
							page_num ++;
						
						curAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
				// The empty-state view follows the row count, so it also shows after a failed
				// status or a parse error on a first load.
				if (mWeightData.size() == 0) {
					rlayout_noinfo.setVisibility(View.VISIBLE);
				}else 
				{
					rlayout_noinfo.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				loadingMore = false;
				QingbiCommon.showAlerDialog(context, "网络连接失败");
				if (mWeightData.size() == 0) {
					rlayout_noinfo.setVisibility(View.VISIBLE);
				}else 
				{
					rlayout_noinfo.setVisibility(View.GONE);
				}
			}
		});
	}
	@Override  
	public void onScrollStateChanged(AbsListView view, int scrollState) {  
		System.out.println("data="+listView_food.getLastVisiblePosition()+"==="+(listView_food.getCount() - 1));
		// Acts only when scrolling stops with the last item in view; getCount includes the footer,
		// so that item is the footer.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {  
			if (listView_food.getLastVisiblePosition() == (listView_food.getCount() - 1)) {  
				// Loads more only when the last batch was full, which means the server may still
				// hold more rows, and no page asked for earlier is still on its way.
				if (endListNum == listNum && !loadingMore) {   //如果每次返回数量为设定数量，则继续加载
					// Set before the delay so idle events during the next two seconds cannot queue
					// a second request.
					loadingMore = true;
					pg.setVisibility(View.VISIBLE);   //进度条可见 
					handler.postDelayed(new Runnable()  //停顿2秒 
					{  
						public void run()  
						{  
							// This only starts the request; the new rows arrive later in
							// getWeightListNetDate's callback, which notifies the adapter again.
							loadMoreDate();  
							pg.setVisibility(View.GONE);  
							curAdapter.notifyDataSetChanged();  //不间断滚动加载
						}  	
					}, 2000);      
				}  
			}  
		}  
	}  
 
	@Override  
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {  
		// Runs on every scroll: the footer shows only while the last page was full, for example
		// hidden after a 4-row page.
		if (endListNum < listNum)  
			moreView.setVisibility(View.GONE);  
		else   
			moreView.setVisibility(View.VISIBLE);  
	}  
	//加载更多
	private void loadMoreDate() {
		getWeightListNetDate();
	}
	
	/**
	 * Adapter callback for a row's photo. It shows a popup built from a different layout than popM
	 * and records that row's weight_day for an upload or delete; convertView and imgPath are
	 * unused.
	 */
	@Override
	public void checkPic(int position,View convertView, String imgPath) {
		menuWindow = new SelectRecordPopupWindow(WeightListActivity.this, itemsOnClick,R.layout.alert_dialog_weight);  
		//设置控件位置
		menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM|Gravity.CENTER, 0, 0);   
		WeightModel fm = mWeightData.get(position);	
		weight_day = fm.getWeight_day();
	}
	/**
	 * Required by CheckMainListListener; nothing happens here.
	 */
	@Override
	public void checkCompare(int position) {
		
	}
	/** The picture the gallery returned, or null when it cannot be read. */
	private Bitmap picked(Intent data) {
		try {
			// decodeStream returns null for data it cannot decode, which the caller treats like a
			// read failure.
			return BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Handles only OK results for camera (1) or gallery (2). It writes the bitmap as a
	 * full-quality JPEG under the qingbipic folder on external storage, stores the path in picPath
	 * and sends message 1 to upload it.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) 
		{ 
			// Without data there is neither a camera bitmap nor a picked URI to read.
			if (data == null)
				return;
			if(requestCode == 1 || requestCode == 2){//相机或相册  
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Log.i("TAG", "sd card unmount");
				}else {       
					// File name comes from the current local time; hh is the 12-hour hour, so
					// 14:05:09 gives 020509.
					String name =  new DateFormat().format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA)) +  ".jpg" ;  
					// Request 1 takes the camera bitmap from the data extra, and request 2 decodes
					// the picked URI.
					Bitmap bitmap = requestCode == 1 ? (Bitmap) data.getExtras().get("data") : picked(data);
					if (bitmap == null)
						return;
					FileOutputStream fout = null;  
					File file = new File(Environment.getExternalStorageDirectory(), "qingbipic");
					// mkdirs returns false when the folder already exists; the result is not
					// needed, only the path.
					file.mkdirs();// 创建文件夹
					String filename = file.getPath() + File.separator + name;
					try { 
						fout = new FileOutputStream(filename);  
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);  
						picPath = filename;
						// The stream is flushed and closed in finally before the handler runs this
						// message, because both run on the main thread and the message waits in
						// the queue.
						handler.sendEmptyMessage(1);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}finally {  
						if (fout != null) {
							try {  
								fout.flush();  
								fout.close();  
							} catch (IOException e) {  
								e.printStackTrace();  
							}  	
						}
					}  
				} 
			}
		}
	}

}
