/*
 * Keeps the two-slot comparison box in the "compare_info" preferences file, using keys ending in
 * 01 and 02 plus a comparenum count, and offers static helpers for it. isCompareInfo tests whether
 * a food is in the box and delCompare frees a slot. addCompare fetches a food's details from the
 * server, decrypts the reply, stores its fingerprint, name, picture path and six signs in a free
 * slot, then calls the registered listener. The two dialogs offer to clear the box or to open
 * CompareActivity. All state lives in static fields, so setListener must be called before a
 * successful add or a clear, and both dialogs use the context saved by the last addCompare call.
 */
package com.renralin.fooddb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renralin.http.QingbiRestClient;
import com.renralin.utils.AesUtil;
import com.renralin.utils.Util;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CompareInfo {

	 /**
	 	 * 判断该食物是否在对比箱内
	 	 * @param fingerprint 食物指纹
	 	 */
	    public static int isCompareInfo(Context context, String fingerprint) {
	        // Returns 1 when the fingerprint equals the one stored in either slot and the count is
	        // above 0, and 0 otherwise; with a count of 0 the slots are not read at all.
	        SharedPreferences compare_info=context.getSharedPreferences("compare_info", Activity.MODE_PRIVATE);

	    	int comparenum = compare_info.getInt("comparenum", 0);
	    	int isc = 0;
	    	if (comparenum>0){
	    		String foodFingerprint01=compare_info.getString("foodFingerprint01","");
	    		if(foodFingerprint01.equals(fingerprint)){
	    			isc = 1;
	    		}else{
	    			String foodFingerprint02=compare_info.getString("foodFingerprint02","");
		    		if(foodFingerprint02.equals(fingerprint)){
		    			isc = 1;
		    		} 
	    		}
	    	}
	    
	    	return isc;
	    }
	    
	    /**
	     * Single static receiver of add and clear events; a later setListener replaces it.
	     */
	    private static CompareInfoListListener listener;
	    public static void setListener(CompareInfoListListener uclistener)
	    {
	    	listener = uclistener;
	    }
	    /**
	     * Shared with the response callbacks, which dismiss it; each new add replaces the
	     * reference.
	     */
	    private static ProgressDialog progressDialog;
	    /**
	     * Set only by addCompare, then used by its callbacks and by both dialog methods to read
	     * preferences and start activities.
	     */
	    private static Context curContext;

	    /**
		 * 添加对比项
		 * @param aFingerprint 食物指纹
		 */
	    public static void addCompare(Context context, String aFingerprint) {

	    	curContext=context;
	        SharedPreferences compare_info=context.getSharedPreferences("compare_info", Activity.MODE_PRIVATE);
	        int comparenum = compare_info.getInt("comparenum", 0);
	        // A full box stops here with an alert, and no request is sent.
	        if(comparenum == 2)
	        {
	        	Util.showAlerDialog(context, "最多添加2个食物");
	        }else{

				if(!Util.checkNet(context))
				{
					Util.showAlerDialog(context, "请检测网络！");
				}else{

					progressDialog = new ProgressDialog(context);
					progressDialog.setMessage("正在获取数据...");
					progressDialog.show();

					// Request body before encryption: an object with app_key, uuid and the
					// fingerprint, sent AES-encrypted as the single data parameter.
					String realJsonValue = null;
					try {
						realJsonValue = new JSONStringer()
								.object().key("app_key").value(QingbiRestClient.appkey())
								.key("uuid").value(QingbiRestClient.getMyUUID(context))
								.key("fingerprint").value(aFingerprint)
								.endObject().toString();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					System.out.println("realJsonValue="+realJsonValue);

					// AES encrypt
					RequestParams liparam=null;
					try {
						liparam=new RequestParams("data",AesUtil.encrypt(realJsonValue));

						System.out.println("data="+liparam.toString());

					} catch (Exception e) {
						e.printStackTrace();
					}

					// The reply arrives later on this handler, so the slot is chosen when the
					// response comes back, not when the request is made.
					QingbiRestClient.getold("/query/food/detail?", liparam, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}

							// The body is decoded with the platform default charset, then
							// decrypted into the JSON text.
							String response = new String(responseBody);
							try {

								// AES decrypt

								String responseString = AesUtil.decrypt(response);
								System.out.println("response="+response);
								System.out.println("responseString="+responseString);

								JSONObject jsonobj = new JSONObject(responseString);

								String status=jsonobj.getString("status");
								if(status.equals("ok"))
								{
									JSONObject jsonResObj = jsonobj.getJSONObject("result");
									SharedPreferences compare_info = curContext.getSharedPreferences("compare_info", Activity.MODE_PRIVATE);
									// The count is read again here because the box may have
									// changed while the request was running.
									int comparenum = compare_info.getInt("comparenum", 0);

									// the first slot may have been freed by delCompare
									if (comparenum == 0 || compare_info.getString("foodFingerprint01", "").length() == 0) {
										compare_info.edit().putString("foodFingerprint01", jsonResObj.getString("fingerprint")).commit();
										compare_info.edit().putString("foodname01", jsonResObj.getString("food_name")).commit();
										compare_info.edit().putString("pic_path01", jsonResObj.getString("pic_path")).commit();
										// A missing key in result or in signs throws
										// JSONException, which the catch below reports as a failed
										// add.
										JSONObject signsDic = jsonResObj.getJSONObject("signs");
										compare_info.edit().putInt("health_sign01", signsDic.getInt("health_sign")).commit();
										compare_info.edit().putInt("fat_sign01", signsDic.getInt("fat_sign")).commit();
										compare_info.edit().putInt("sugar_sign01", signsDic.getInt("sugar_sign")).commit();
										compare_info.edit().putInt("gout_sign01", signsDic.getInt("gout_sign")).commit();
										compare_info.edit().putInt("pressure_sign01", signsDic.getInt("pressure_sign")).commit();
										compare_info.edit().putInt("lipid_sign01", signsDic.getInt("lipid_sign")).commit();
										// Example: after A was removed from a full box, the count
										// is 1 and slot 01 is empty, so the new food fills slot 01
										// and the count returns to 2.
										compare_info.edit().putInt("comparenum", comparenum + 1).commit();
									} else {
										// Slot 01 is taken, so slot 02 is written and the count is
										// set straight to 2. Example: A alone in 01 with a count
										// of 1 gives B slot 02.
										compare_info.edit().putString("foodFingerprint02", jsonResObj.getString("fingerprint")).commit();
										compare_info.edit().putString("foodname02", jsonResObj.getString("food_name")).commit();
										compare_info.edit().putString("pic_path02", jsonResObj.getString("pic_path")).commit();
										JSONObject signsDic=jsonResObj.getJSONObject("signs");
										compare_info.edit().putInt("health_sign02", signsDic.getInt("health_sign")).commit();
										compare_info.edit().putInt("fat_sign02", signsDic.getInt("fat_sign")).commit();
										compare_info.edit().putInt("sugar_sign02", signsDic.getInt("sugar_sign")).commit();
										compare_info.edit().putInt("gout_sign02", signsDic.getInt("gout_sign")).commit();
										compare_info.edit().putInt("pressure_sign02", signsDic.getInt("pressure_sign")).commit();
										compare_info.edit().putInt("lipid_sign02", signsDic.getInt("lipid_sign")).commit();
										compare_info.edit().putInt("comparenum", 2).commit();
									}
									// The position passed is 0 whichever slot was filled.
									listener.addCompareFoodSuccess(0);
								}else
								{
									Util.showAlerDialog(curContext, "添加对比失败");
								}

							}catch (Exception e)
							{
								// Decryption and parse errors land here and show the same alert as
								// a status other than "ok".
								e.printStackTrace();
								Util.showAlerDialog(curContext, "添加对比失败");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// A network failure only dismisses the progress dialog; no alert is
							// shown.
							if (progressDialog != null) {
								progressDialog.dismiss();
							}

						}
					});
				}
	        }
	    }

	    /**
		 * 移除对比项
		 * @param aFingerprint 对比项指纹
		 */
	    public static void delCompare(Context context, String aFingerprint) {
	        // Only the fingerprint of the freed slot is emptied. Its name, picture path and signs
	        // stay stored, because an empty fingerprint is what onResume and addCompare test. If
	        // the given fingerprint is not the one in slot 01, slot 02 is cleared.
	        SharedPreferences compare_info=context.getSharedPreferences("compare_info", Activity.MODE_PRIVATE);
	        int comparenum = compare_info.getInt("comparenum", 0);
	        // A count of 0 is left as it is, so this method never takes it below zero.
	        if (comparenum>0){
	        	String foodFingerprint01=compare_info.getString("foodFingerprint01","");
	    		if(foodFingerprint01.equals(aFingerprint)){
	    			compare_info.edit().putString("foodFingerprint01","").commit();	
	    		}else{
	    			compare_info.edit().putString("foodFingerprint02","").commit();
	    		}
	    		comparenum=comparenum-1;
	    		compare_info.edit().putInt("comparenum", comparenum).commit();
	    	}
	    }

	    
		/** 对比箱已满提示 */
		public static void showAlerDialogOkCancel01(Context mActivity, String mesage) {

			new AlertDialog.Builder(mActivity).setTitle("提示")
					.setMessage("对比箱已满").setPositiveButton("取消",

							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setNegativeButton("清除",

							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Reads preferences through curContext rather than mActivity,
									// so it relies on an earlier addCompare call.
									SharedPreferences compare_info = curContext.getSharedPreferences( "compare_info", Activity.MODE_PRIVATE);
									// The count is reset and both fingerprints freed; the next
									// addCompare writes slot 01 because the count is 0.
									compare_info.edit().putInt("comparenum", 0).putString("foodFingerprint01", "").putString("foodFingerprint02", "").commit();// 清除对比信息
									dialog.dismiss();//退出
									// The listener is told after the commit, so it sees the
									// emptied box.
									listener.clearCompareFood();
								}
							}).show();
		}
		
		/** 弹出 Alert 提示窗口 */
		public static void showAlerDialogOkCancel02(Context mActivity, String mesage) {
			new AlertDialog.Builder(mActivity).setTitle("提示")
					.setMessage("您已经选择了两个食物，去对比箱看下吧").setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setNegativeButton("看看",

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Started through curContext, the context passed to the most recent
							// addCompare.
							Intent i = new Intent(curContext, CompareActivity.class);
							curContext.startActivity(i);
							
							dialog.dismiss();

						}
					}).show();
		}

}
