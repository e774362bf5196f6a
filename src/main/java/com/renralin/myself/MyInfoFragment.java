/*
 * Builds the user's personal page: each row opens an activity, and the version row shows a
 * progress dialog while UpdateManager checks for updates, with this fragment registered to hear
 * when the check ends. Login state decides which sections show, and onResume recomputes it from
 * QingbiCommon.isLogin every time the fragment returns. The exit button clears local login data,
 * ends any QQ session, starts a Weibo logout and opens the login screen. The Weibo reply arrives
 * later in LogOutRequestListener, which clears the stored Weibo token only when the server reports
 * success.
 */
package com.renralin.myself;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.ralvevik.AccessTokenKeeper;
import com.ralvevik.LoginActivity;
import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.ralvevik.kb.KBFavActivity;
import com.renralin.common.QingbiCommon;
import com.renralin.http.UpdateChangedListener;
import com.renralin.http.UpdateManager;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoFragment extends Fragment implements UpdateChangedListener {
	
	/**
	 * Null until the first version-check click; each click replaces it with a new dialog, so
	 * checkVersionsfinish only dismisses the latest one.
	 */
	private ProgressDialog progressDialog;
	
	private Button button_login;
	private Button button_exit;
	/**
	 * Shown only while logged in. Both are assigned in onCreateView and read by onResume and the
	 * exit handler, so those rely on the view having been created first.
	 */
	private LinearLayout lly_01;
	private LinearLayout lly_02;
	
	/**
	 * One listener instance serves every logout request this fragment sends.
	 */
	private LogOutRequestListener mLogoutListener = new LogOutRequestListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_my_main, container, false);

		RelativeLayout layout_basic=(RelativeLayout)view.findViewById(R.id.layout_01);
		layout_basic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),MyBasieInfoActivity.class);
				startActivity(it);
			}
		});
		
		RelativeLayout layout_recipe=(RelativeLayout)view.findViewById(R.id.layout_02);
		layout_recipe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),MyRecipeActivity.class);
				startActivity(it);
			}
		});
		
		RelativeLayout layout_food=(RelativeLayout)view.findViewById(R.id.layout_03);
		layout_food.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),MyFoodActivity.class);
				startActivity(it);
			}
		});
		
		RelativeLayout layout_version=(RelativeLayout)view.findViewById(R.id.layout_04);
		layout_version.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("正在检查版本...");
				progressDialog.show();
				
				UpdateManager upManager = new UpdateManager(getActivity());
				// With this fragment as listener, UpdateManager reports the end of the check
				// through checkVersionsfinish, the only place the dialog is dismissed.
				upManager.setListener(MyInfoFragment.this);
				try {
					upManager.checkUpdate(1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				StatService.onEvent(getActivity(), "person-check-version", "我的-检查新版本");
			}
		});
		
		RelativeLayout layout_dtset=(RelativeLayout)view.findViewById(R.id.layout_05);
		
		// The row shows only when both stored strings are non-empty, the class id parses above
		// zero and the user type is anything but -1. For example, "3" and "0" show it, while "0"
		// and "2" hide it. The length check comes first because Integer.valueOf throws on an empty
		// string. Visibility is decided once, when the view is built, and onResume does not
		// refresh it.
		String clazzid = QingbiCommon.getMyClazzId(getActivity());
		String usertype = QingbiCommon.getMyUserTypeID(getActivity());
		if(clazzid.length() >0 && usertype.length()>0){
			if(Integer.valueOf(clazzid) >0 && Integer.valueOf(usertype)!=-1){
				layout_dtset.setVisibility(View.VISIBLE);
			}
			else{
				layout_dtset.setVisibility(View.GONE);
			}
		}
		else{
			layout_dtset.setVisibility(View.GONE);
		}		
		
		// The listener is attached even when the row is hidden; a GONE view takes no clicks.
		layout_dtset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),DTSetActivity.class);
				startActivity(it);
			}
		});
		
		RelativeLayout layout_about=(RelativeLayout)view.findViewById(R.id.layout_06);
		layout_about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),AboutMemberActivity.class);
				startActivity(it);
			}
		});
		
		RelativeLayout layout_07=(RelativeLayout)view.findViewById(R.id.layout_07);
		layout_07.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),SetBaseieInfoActivity.class);
				startActivity(it);
			}
		});
		
		RelativeLayout layout_08=(RelativeLayout)view.findViewById(R.id.layout_08);
		layout_08.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),KBFavActivity.class);
				startActivity(it);
			}
		});

		RelativeLayout layout_09=(RelativeLayout)view.findViewById(R.id.layout_09);
		layout_09.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),SetRldwActivity.class);
				// Only this launch passes a "gointype" extra, with the value "set".
				it.putExtra("gointype", "set");
				startActivity(it);
			}
		});
		
		RelativeLayout layout_10=(RelativeLayout)view.findViewById(R.id.layout_10);
		layout_10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),HelpActivity.class);
				startActivity(it);
			}
		});
		
				
		button_login = (Button) view.findViewById(R.id.button_login);
		button_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(getActivity(), LoginActivity.class);
				startActivity(it);
			}
		});
		
		lly_01 = (LinearLayout) view.findViewById(R.id.lly_01);
		lly_02 = (LinearLayout) view.findViewById(R.id.lly_02);
		
		button_exit = (Button) view.findViewById(R.id.button_exit);
		button_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Local login data is cleared before the third-party logouts, so the app counts as
				// logged out even if those calls fail.
				QingbiCommon.exitClear(getActivity());
				
				// mTencent is a static shared through MainActivity. It is created here if it
				// doesn't exist yet, so isSessionValid is never called on null.
				if(MainActivity.mTencent == null){
					MainActivity.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
				}
				if(MainActivity.mTencent.isSessionValid()){
					MainActivity.mTencent.logout(getActivity());
				}
				LogoutAPI logoutAPI = new LogoutAPI(getActivity(), "YOUR_WEIBO_APP_KEY", AccessTokenKeeper.readAccessToken(getActivity()));
				// The logout runs asynchronously; its reply goes to mLogoutListener, which clears
				// the saved token only on confirmation.
				logoutAPI.logout(mLogoutListener);
				
				Intent it = new Intent();
				it.setClass(getActivity(), LoginActivity.class);
				startActivity(it);
				
				// The sections are hidden at once so the page is right immediately; onResume
				// recomputes them when the fragment is shown again.
				lly_01.setVisibility(View.GONE);
				lly_02.setVisibility(View.GONE);
				button_login.setVisibility(View.VISIBLE);
				button_exit.setVisibility(View.GONE);
			}
		});
		
		return view;
	}
	
	@Override
    public void onResume(){
        super.onResume();
        
        // Runs on every return, for example back from LoginActivity, so the sections follow
        // whatever the login screen changed.
        if(QingbiCommon.isLogin(getActivity()) ){ // 已登陆
        	lly_01.setVisibility(View.VISIBLE);
    		lly_02.setVisibility(View.VISIBLE);
    		button_login.setVisibility(View.GONE);
    		button_exit.setVisibility(View.VISIBLE);
        }
        else{
        	lly_01.setVisibility(View.GONE);
    		lly_02.setVisibility(View.GONE);
    		button_login.setVisibility(View.VISIBLE);
    		button_exit.setVisibility(View.GONE);
        }
        // Paired with onPageEnd in onPause; both calls must use the same page name for the visit
        // to be counted.
        StatService.onPageStart(getActivity(), "我的-首页");
    }
	
	@Override
    public void onPause(){
        super.onPause();
        StatService.onPageEnd(getActivity(), "我的-首页");    
    }
	
	@Override
	public void checkVersionsfinish() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	/**
     * 微博登出接口的请求回调类。
     */
	private class LogOutRequestListener implements RequestListener{

		@Override
		public void onComplete(String response) {
			// The token is cleared only when the JSON "result" equals "true", ignoring case. An
			// empty reply is ignored, and a reply without "result" or with bad JSON throws a
			// JSONException that is caught and printed, so the token stays.
			if (!TextUtils.isEmpty(response)){
				try {
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");
					if ("true".equalsIgnoreCase(value)){
	            		AccessTokenKeeper.clear(getActivity());
	            	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			
		}
		
	}
}
