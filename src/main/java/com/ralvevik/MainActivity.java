/*
 * Hosts six tab fragments in a FragmentTabHost driven by a RadioGroup, with LoginFragment at index
 * 5 shown in place of tabs 2 and 3 when the user is not logged in. curTag remembers which of those
 * guarded tabs was asked for, so goIn can open it after login. The activity also runs a once-a-day
 * update check through handler, forwards Weibo SSO results to the button kept in
 * mCurrentClickedButton, routes the results of child activities by resultCode, and provides
 * regOther, the server bind step shared by the QQ and Weibo logins. Back must be pressed twice
 * within one second to exit.
 */
package com.ralvevik;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.kb.PLAFragment;
import com.renralin.common.QingbiCommon;
import com.renralin.fooddb.FoodDBFragment;
import com.renralin.http.QingbiRestClient;
import com.renralin.http.UpdateManager;
import com.renralin.myself.MyInfoFragment;
import com.renralin.record.RecordFragment;
import com.renralin.utils.AesUtil;
import com.renralin.utils.DateUtils;
import com.renralin.weight.WeightFragment;
import com.sina.weibo.sdk.widget.LoginButton;
import com.sina.weibo.sdk.widget.LoginoutButton;
import com.tencent.tauth.Tencent;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MainActivity extends FragmentActivity { 
	/**
	 * Static, so it is shared across instances; LoginFragment.qqlogin assigns it and the QQ
	 * listeners read it.
	 */
	public static Tencent mTencent;
	private FragmentTabHost mTabHost;  
	private Context context = this;
	private ProgressDialog progressDialog;
	private long firstTime;
    /**
     * Fragment数组界面
     */
    @SuppressWarnings("rawtypes")
    private final Class fragments[] = {	PLAFragment.class, FoodDBFragment.class, 
										RecordFragment.class, WeightFragment.class, 
										MyInfoFragment.class, LoginFragment.class  };
    private RadioGroup mTabRg;
    /**
     * Set to 3 or 4 when those radio buttons are chosen. Its default of 0 makes goIn open tab 3.
     */
    private int curTag;
  
	/** Called when the activity is first created. */  
    @SuppressLint("CommitPrefEdits")
    @Override  
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        //检查传进来的article_id,保存到本地
		try {
			// With no extras, getExtras() returns null and the exception is caught, so nothing is
			// saved; if extras exist without the key, null is stored.
			String article_id = getIntent().getExtras().getString("article_id");
			SharedPreferences articleinfo = context.getSharedPreferences("article_info",  
	                Context.MODE_PRIVATE);
	        articleinfo.edit().putString("article_id", article_id).commit();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        
        initView();
    	//检查更新
        SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Today is compared as a yyyyMMdd string with the stored "update" value. The first launch
        // on a new day stores today's value and sends message 0 to start the update check; later
        // launches that day skip it.
        String today = DateUtils.getStringFromDate(new Date(), "yyyyMMdd");
        try {
        	String update = userInfo.getString("update", "");
            if (update.compareTo(today) != 0) {
            	userInfo.edit().putString("update", today).commit();
            	handler.sendEmptyMessage(0);
            }        	
        } catch (Exception e) {
        	userInfo.edit().putString("update", today).commit();
        	handler.sendEmptyMessage(0);
        }
    }
    /**
     *   
     * 初始化控件
     */  
    private void initView() {
        // Tabs get tags and indicators "0" to "5"; the user switches tabs through the RadioGroup,
        // which maps each radio button to a tab index.
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        int count = fragments.length; 
        for(int i = 0; i < count; i++){        
        	// 为每一个Tab按钮设置文字和内容  
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(i+"").setIndicator(i+"");          
            // 将Tab按钮添加进Tab选项卡中
            mTabHost.addTab(tabSpec, fragments[i], null);
        }
        mTabRg = (RadioGroup) findViewById(R.id.tab_rg_menu);
        mTabRg.setOnCheckedChangeListener(new OnCheckedChangeListener() {            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_rb_1:
                        mTabHost.setCurrentTab(0);
                    break;
                    case R.id.tab_rb_2:
                        mTabHost.setCurrentTab(1);
                        break;
                    case R.id.tab_rb_3:
		        // curTag is set before the login check, so that after LoginFragment succeeds goIn
		        // returns to the tab that was asked for.
		        curTag = 3;
                        if (QingbiCommon.isLogin(context)) {
                            mTabHost.setCurrentTab(2);
                        } else {
                            mTabHost.setCurrentTab(5);
                        }
                        break;
                    case R.id.tab_rb_4:
		        curTag = 4;
                    	if (QingbiCommon.isLogin(context)) {
                    		mTabHost.setCurrentTab(3);
                    	} else {
                    		mTabHost.setCurrentTab(5);
                    	}                        
                        break;
                    case R.id.tab_rb_5:
                        mTabHost.setCurrentTab(4);
                        break;
                    }
            	}
            });
        // The app always starts on tab 0.
        mTabHost.setCurrentTab(0);
    }

  /**
   * curTag 3 opens tab 2 (Record); any other value opens tab 3 (Weight). It is called after
   * password login, after a bind that returns a positive weight, and from handler message 1.
   */
  public void goIn() {
    if (curTag == 3) {
      mTabHost.setCurrentTab(2);
    } else {
      mTabHost.setCurrentTab(3);
    }
  }


  /**
   * Weibo SSO results are first handed to the recorded login button, and any exception there is
   * caught so the routing below still runs. The routing then looks only at resultCode: 2 opens
   * RegSetBaseInfoActivity, 3 posts message 1, which leads to goIn, and 10 switches to tab 1.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	    try {
			if (mCurrentClickedButton != null) {
			  if (mCurrentClickedButton instanceof LoginButton) {
			    ((LoginButton) mCurrentClickedButton).onActivityResult(requestCode, resultCode, data);
			  } else if (mCurrentClickedButton instanceof LoginoutButton) {
			    ((LoginoutButton) mCurrentClickedButton).onActivityResult(requestCode, resultCode, data);
			  }
			}		   
		} catch (Exception e) {
			e.printStackTrace();
		}
	    System.out.println("requestCode=" + requestCode);
		System.out.println("resultCode=" + resultCode);
	    super.onActivityResult(requestCode, resultCode, data);
	    switch (resultCode) {
	    case 2:
	    	Intent intent = new Intent(MainActivity.this, RegSetBaseInfoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivityForResult(intent, 0);
	    	break;
	    case 3:
	    	handler.sendEmptyMessage(1);
	    	break;
	    case 10:
	    	mTabHost.setCurrentTab(1);
	    	break;
	    }
	  }
	  @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event) {
	    	if (keyCode == KeyEvent.KEYCODE_BACK) {
				long secondTime = System.currentTimeMillis();
				if (secondTime - firstTime > 1000) {
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					firstTime = secondTime;
					return true;
				} else {
					this.finish();
				}
		}
	    	return super.onKeyUp(keyCode, event);
	    } 
	    
	    /**
	     * what 0 runs UpdateManager.checkUpdate(0), and what 1 calls goIn.
	     */
	    protected Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						 UpdateManager manager = new UpdateManager(MainActivity.this);
							try {
								manager.checkUpdate(0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						break;
					case 1:
						goIn();
						break;
					default:
						break;
					}
				};
			};
		/**
		 * Builds {"openid","nickname","open_type"}, encrypts it into the "data" field and posts it
		 * to /user/bind. On "success" it saves user_id, nickname and login_state "2", then decides
		 * between entering the app and collecting base info.
		 */
		public void regOther(String uid, String nickname, String opentype) {
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage("正在请求网络...");
			progressDialog.show();
			String realJsonValue = null;
			try {
				realJsonValue = new JSONStringer().object()
													.key("openid").value(uid)
													.key("nickname").value(nickname)
                                                    .key("open_type").value(opentype)
												.endObject()
										.toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			System.out.println("realJsonValue=" + realJsonValue);
			RequestParams liparam = null;
			try {
				liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
				System.out.println("data=" + liparam.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			QingbiRestClient.post("/user/bind?", liparam, new AsyncHttpResponseHandler() {			
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					String response = new String(responseBody);
          try {
             String responseString = AesUtil.decrypt(response);
             System.out.println("response=" + response);
             System.out.println("responseString=" + responseString);
             JSONObject jsonobj = new JSONObject(responseString);

						if(jsonobj.getString("status").equals("success")){
							JSONObject obj = jsonobj.getJSONObject("data");
							SharedPreferences userInfo = context.getSharedPreferences("user_info",  
						            Context.MODE_PRIVATE);
							try {
									//用户信息保存在本地
									userInfo.edit().putString("user_id", QingbiCommon.isStringNull(obj.getString("user_id"))).commit();
									userInfo.edit().putString("nickname", QingbiCommon.isStringNull(obj.getString("nickname"))).commit();
                                    userInfo.edit().putString("login_state", "2").commit();
									// A cur_weight_num greater than 0 saves the full profile and
									// enters the app. Otherwise RegSetBaseInfoActivity is started,
									// and its result returns through onActivityResult. A value
									// that is not a number throws NumberFormatException, which the
									// outer catch reports with the generic alert.
									if (Float.valueOf(QingbiCommon.isStringNull(obj.getString("cur_weight_num"))) > 0) {
										QingbiCommon.saveinfoToPreferences(context, obj);
                                        goIn();
									} else {
										Intent intent = new Intent(MainActivity.this, RegSetBaseInfoActivity.class);
										startActivityForResult(intent, 0);
									}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							QingbiCommon.showAlerDialog(context, jsonobj.getString("message"));
						}
          } catch (Exception e) {
            e.printStackTrace();
            QingbiCommon.showAlerDialog(context, "网络超时异常");
           }
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					QingbiCommon.showAlerDialog(context, "网络连接失败");
				}
			});
		}
		/**
		 * Set by LoginFragment's external click listener and read in onActivityResult; it stays
		 * null until a Weibo button has been pressed.
		 */
		public Button mCurrentClickedButton;
}
