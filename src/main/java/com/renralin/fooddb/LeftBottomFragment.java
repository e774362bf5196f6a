/*
 * Builds the side menu. Each row either swaps the main content through the host Main2Activity or
 * acts directly, by starting a version check or logging out. The inflated view is kept in mView,
 * so the listeners are attached only on the first onCreateView, and later calls return the same
 * view. The version check shows a progress dialog and registers this fragment as the UpdateManager
 * listener. It relies on checkVersionsfinish being called back to dismiss that dialog, so the
 * dialog field is shared between the click handler and the callback.
 */
package com.renralin.fooddb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralvevik.R;
import com.renralin.Main2Activity;
import com.renralin.SelUserActivity;
import com.renralin.common.QingbiCommon;
import com.renralin.http.UpdateChangedListener;
import com.renralin.http.UpdateManager;

import org.json.JSONException;

public class LeftBottomFragment extends Fragment implements UpdateChangedListener{
	/**
	 * Captured once, together with mView; the exit button uses it both to start the next screen
	 * and to finish the host.
	 */
	private Main2Activity mActivity;
	private View mView;
	/**
	 * Shared between the version-check click handler, which creates and shows a new dialog on each
	 * click and overwrites this reference, and checkVersionsfinish, which dismisses whichever
	 * dialog it currently holds.
	 */
	private ProgressDialog progressDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reusing the cached view keeps the menu from being rebuilt, and its listeners from being
		// re-attached, when the fragment's view is requested again.
		if (mView==null){
			mActivity=(Main2Activity)getActivity();
			mView=inflater.inflate(R.layout.left_bottom_fragment, null);
			
			//A.首页
			RelativeLayout layout_main=(RelativeLayout)mView.findViewById(R.id.layout_main);
			layout_main.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Fragment newContent= new MainFragment();
					if (newContent != null){
						switchFragment(newContent);
					}
				}
			});  
			
			//B.我的信息
			RelativeLayout layout_wode=(RelativeLayout)mView.findViewById(R.id.layout_wode);
			layout_wode.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Fragment newContent= new MyInfoFragment();
					if (newContent != null){
						switchFragment(newContent);
					}
				}
			});
			
			//C.版本检测
			RelativeLayout layout_check_ver=(RelativeLayout)mView.findViewById(R.id.layout_check_ver);
			layout_check_ver.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//----显示 ProgressDialog
					progressDialog = new ProgressDialog(mView.getContext());
					progressDialog.setMessage("正在检查版本...");// 设置内容
					progressDialog.show();// dialog显示
					UpdateManager upManager = new UpdateManager(mView.getContext());
                    upManager.setListener(LeftBottomFragment.this);
					try {
						// A JSONException is only printed here; the progress dialog is dismissed
						// only through checkVersionsfinish.
						upManager.checkUpdate(1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			//F.我的运动统计
			RelativeLayout layout_sport=(RelativeLayout)mView.findViewById(R.id.layout_sport);
			layout_sport.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Fragment newContent= new SportFragment();
					if (newContent != null){
						switchFragment(newContent);
					}
				}
			}); 
			//G.关于我们
			RelativeLayout layout_about=(RelativeLayout)mView.findViewById(R.id.layout_about);
			layout_about.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Fragment newContent= new AboutFragment();
					if (newContent != null){
						switchFragment(newContent);
					}
				}
			}); 
			
			//H.退出按钮
			Button  button_exit =(Button) mView.findViewById(R.id.button_exit);
			button_exit.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The user-selection screen is started before the shared state is cleared and
					// the host is finished.
					Intent intent=new Intent();
					intent.setClass(mActivity,SelUserActivity.class);
					startActivity(intent);
					QingbiCommon.exitClear(mActivity);
					mActivity.finish();
				}
			});
		}
		
		return mView;
	}
	 //----------------------实现 UpdateChangedListener ------
	@Override
    public void checkVersionsfinish() {
        // The null check covers the callback arriving before any version check has been started
        // from this fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    private void showAlerDialog(String mesage){
    	// Builds a one-button alert; the confirm button has no handler, so tapping it only closes
    	// the dialog.
    	new AlertDialog.Builder(mActivity).setTitle("提示")//设置dialog的title  
		.setMessage(mesage)//dialog的title下显示的文字
	    .setPositiveButton("确定", null)//dialog的确定按钮，不设点击处理
	   .show();//让dialog显示出来。
	}
	
	/**
	 * 切换fragment
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment) {
		// Returns quietly when the fragment is detached or hosted by another activity, so the cast
		// below cannot fail.
		if (getActivity() == null || !(getActivity() instanceof Main2Activity))
			return;

		Main2Activity fca = (Main2Activity)getActivity();
		fca.switchContent(fragment);
	}
 
	

}
