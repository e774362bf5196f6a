/*
 * Shows the login screen and offers three ways to sign in: email and password against the app's
 * own server, QQ, and Weibo. The password path builds a JSON body, encrypts it with AesUtil and
 * sends it with QingbiRestClient.put; on a "success" status it stores the returned data and calls
 * MainActivity.goIn. The QQ and Weibo paths first get an id and a nickname from the provider, then
 * pass them to MainActivity.regOther, which binds the account on the server. The fragment must be
 * hosted by MainActivity, because its callbacks cast getActivity() to it, and the Weibo button's
 * result reaches the button only when MainActivity.onActivityResult forwards it through
 * mCurrentClickedButton.
 */
package com.ralvevik;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.utils.AesUtil;
import com.renralin.utils.Util;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.widget.LoginButton;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LoginFragment extends Fragment {
	 private View fragmentView;
	 private EditText edittext_username;
	 private EditText edittext_password;
	 /**
	  * Created only in goLogin; the Weibo profile callbacks dismiss whichever dialog that call
	  * left in this field, if there is one.
	  */
	 private ProgressDialog progressDialog;
	 private AuthInfo mAuthInfo;
	 private LoginButton mLoginBtnDefault;
	 private UserInfo userInfo;
	 /**
	  * Receives the Weibo authorization result; it is handed to the Weibo login button together
	  * with mAuthInfo in onCreateView.
	  */
	 private AuthListener mLoginListener = new AuthListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout and wires every button; the EditText fields are looked up here, so
		// onResume and goLogin depend on this having run first.
		fragmentView = inflater
				.inflate(R.layout.activity_login, container, false);
		Button button_top_left = (Button) fragmentView.findViewById(R.id.btn_top_left);
		button_top_left.setVisibility(View.GONE);
		Button button_login = (Button) fragmentView.findViewById(R.id.button_login);
		button_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goLogin();
			}
		});
		Button button_forgetpwd = (Button) fragmentView.findViewById(R.id.button_forgetpwd);
		button_forgetpwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), com.renralin.FindPasswordActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(intent);			
			}
			
		});
		Button button_reguser = (Button) fragmentView.findViewById(R.id.button_reguser);
		button_reguser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RegActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		// The fragment does not override onActivityResult; the hosting
	    		// MainActivity.onActivityResult sees the result, and its switch on resultCode (2,
	    		// 3 or 10) decides what happens next.
	    		startActivityForResult(intent, 0);			
			}
			
		});
		ImageButton button_qq = (ImageButton) fragmentView.findViewById(R.id.button_qq);
		button_qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				qqlogin();
			}
		});
		
		edittext_username = (EditText) fragmentView.findViewById(R.id.edittext_username);
		edittext_password = (EditText) fragmentView.findViewById(R.id.edittext_password);
		// The username field takes an email address, which is sent to the server under the "email"
		// key.
		edittext_username.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		edittext_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// Any kept Weibo token is cleared each time the view is built, before the Weibo button
			// is configured.
			AccessTokenKeeper.clear(getActivity());
			// The last argument is a comma-separated list of the permissions requested during
			// Weibo authorization.
			mAuthInfo = new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY", "http://www.redirect.example",
					"email,direct_messages_read,direct_messages_write,"
							+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
							+ "follow_app_official_microblog,"
							+ "invitation_write");
			mLoginBtnDefault = (LoginButton) fragmentView.findViewById(
					R.id.login_button_default);
			mLoginBtnDefault.setWeiboAuthInfo(mAuthInfo, mLoginListener);
			// The external click listener records the pressed button in MainActivity, so that the
			// SSO result arriving in MainActivity.onActivityResult can be forwarded back to this
			// button.
			mLoginBtnDefault.setExternalOnClickListener(mButtonClickListener);
		return fragmentView;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Both fields are emptied each time the fragment resumes, so returning from registration
		// or password recovery shows a blank form.
		edittext_username.setText("");
		edittext_password.setText("");
	}

	/**
	 * Checks run in order: empty username, empty password, then network, and each failure shows an
	 * alert and returns before any dialog appears. length() < 1 rejects only empty text; a single
	 * space passes.
	 */
	private void goLogin() {
		if (edittext_username.length() < 1) {
			QingbiCommon.showAlerDialog(getActivity(), "用户名不能为空");
			return;
		}
		if (edittext_password.length() < 1) {
			QingbiCommon.showAlerDialog(getActivity(), "密码不能为空");
			return;
		}
		if (!Util.checkNet(getActivity())) {
			Util.showAlerDialog(getActivity(),"请检测网络！");
			return;
		}
		//如果显示键盘，先隐藏键盘，服务器通讯完成再消失小菊花
		InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the progress dialog is shown, and the dialog stays up
		// until one of the response callbacks dismisses it.
		im.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在登录...");
		progressDialog.show();
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object()
												.key("email").value(edittext_username.getText().toString())
												.key("password").value(edittext_password.getText().toString())
											.endObject()
									.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams liparam = null;
		try {
			// The server receives only the encrypted JSON, in a single form field named "data".
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The body is encrypted on the way out and decrypted on the way back, so the responses are
		// parsed only after AesUtil.decrypt.
		QingbiRestClient.put("/8pang/user/login?", liparam, new AsyncHttpResponseHandler() {			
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
					// On "success", the "data" object is saved to preferences and goIn opens the
					// tab chosen by MainActivity.curTag; otherwise the server's "message" text is
					// shown.
					if(jsonobj.getString("status").equals("success")){
						JSONObject obj = jsonobj.getJSONObject("data");
						QingbiCommon.saveinfoToPreferences(getActivity(), obj);
						((MainActivity)getActivity()).goIn();
					}else{
						QingbiCommon.showAlerDialog(getActivity(), jsonobj.getString("message"));
					}
        } catch (Exception e) {
                    e.printStackTrace();
                    // A decryption failure, a JSON parsing failure or a missing key all end here
                    // and show the same generic alert.
                    QingbiCommon.showAlerDialog(getActivity(), "网络超时异常");
        }
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// A transport failure or a non-success HTTP status dismisses the dialog and shows
				// a connection-failed alert.
				QingbiCommon.showAlerDialog(getActivity(), "网络连接失败");
			}
		});
	}

  /**
   * A new Tencent instance is stored in the static MainActivity.mTencent on every call, and
   * qqListener reads it from there. When the session is already valid, no login is started and
   * nothing else happens.
   */
  public void qqlogin() {
    MainActivity.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
    if (!MainActivity.mTencent.isSessionValid()) {
      MainActivity.mTencent.login(getActivity(), "all",qqListener);
    }
  }
  
  /**
   * On completion it reads "openid" from the login response, sets it on mTencent, and builds
   * userInfo from the QQ token; getUserInfo relies on that order. Errors and cancellation are
   * ignored.
   */
  IUiListener qqListener = new IUiListener() {
    @Override
    public void onError(UiError e) {

    }

    @Override
    public void onComplete(Object response) {
        try {
          JSONObject jsonobj = new JSONObject(response.toString());
          MainActivity.mTencent.setOpenId(jsonobj.getString("openid"));
          userInfo = new UserInfo(getActivity(), MainActivity.mTencent.getQQToken());
          getUserInfo(jsonobj.getString("openid"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {

    }
  };
  /**
   * Requires userInfo to have been set by qqListener.onComplete first. The profile's "nickname" is
   * sent to regOther together with the openid and the type "QQ".
   */
  public void getUserInfo(final String uid) {
    userInfo.getUserInfo(new BaseUIListener(){
      @Override
      protected void doComplete(JSONObject values) {
      try {
        ((MainActivity)getActivity()).regOther(uid , values.getString("nickname"), "QQ");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      }
    });
  }


   /**
    * When the token is valid, it saves the token, then fetches the Weibo user profile using the
    * token and uid. A non-empty screen_name is passed to regOther with the type "weibo".
    */
   @SuppressLint("SimpleDateFormat")
   private class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A missing or invalid token ends the flow silently, with no message to the user.
            if (mAccessToken != null && mAccessToken.isSessionValid()) {
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date(mAccessToken.getExpiresTime()));
                AccessTokenKeeper.writeAccessToken(getActivity().getApplicationContext(), mAccessToken);

                final String uid = mAccessToken.getUid();
                QingbiRestClient.get2("https://api.weibo.com/2/users/show.json?access_token=" + mAccessToken.getToken() + "&uid=" + uid, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Unlike the server's own responses, the Weibo profile response is plain
                        // JSON and is parsed without decryption.
                        String responseString = new String(responseBody);
                        try {
                            System.out.println("responseString=" + responseString);
                            JSONObject jsonobj = new JSONObject(responseString);
                            String screen_name = jsonobj.getString("screen_name");
                            // An empty screen_name skips the bind step and shows nothing.
                            if (!screen_name.equals("")) {
                                ((MainActivity)getActivity()).regOther(uid, screen_name, "weibo");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            QingbiCommon.showAlerDialog(getActivity(), "网络超时异常");
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        QingbiCommon.showAlerDialog(getActivity(), "网络连接失败");
                    }
                });
            } else {
                return;
            }
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Authorization errors are shown only as a short toast; the cancel callback below does
			// nothing.
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			
		}	
	}
	
	/**
	 * Only Button instances are recorded, which is the type MainActivity.onActivityResult checks
	 * before forwarding.
	 */
	private OnClickListener mButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v instanceof Button) {
				((MainActivity)getActivity()).mCurrentClickedButton = (Button) v;
			}
		}
	};
}
