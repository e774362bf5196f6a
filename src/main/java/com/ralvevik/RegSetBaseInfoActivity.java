/*
 * Lets a newly registered user set height, weight, birthday, sex and two feeding flags, then saves
 * them to the server. The fields start from fixed defaults, and tapping rows or toggle buttons
 * changes them through small input dialogs and a date picker. The sex, breastfeeding and
 * assisted-food toggles form a chain: choosing male hides and clears both feeding options, and
 * turning breastfeeding off hides and clears the food option. The top-right button encrypts all
 * values as JSON and PUTs them. On success it stores the returned data in preferences, sets result
 * 3 and opens SetRldwActivity; when that returns with request code 3, this activity finishes.
 */
package com.ralvevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.myself.SetRldwActivity;
import com.renralin.utils.AesUtil;
import com.renralin.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RegSetBaseInfoActivity extends Activity{
	RelativeLayout layout_br;
	RelativeLayout layout_fs;

	
	/**
	 * These labels display heightCm, initWeightKg and the birthday. Each setter below updates the
	 * field and its label together.
	 */
	TextView textv_height;
	TextView textv_initweight;
	TextView textv_birthday;
	
	/**
	 * Both values start at -1 but are replaced in initUserInfo before the screen can be used.
	 */
	private float  heightCm =-1;
	private float  initWeightKg =-1;
	private int sexid = 2;		//男1，女2
	private int brid = 0;		//是否是母乳喂养
	private int fsid = 0;		//是否打辅食
	/**
	 * The date is held as yyyyMMdd text, which dpd_init and initUserInfo both slice by fixed
	 * positions.
	 */
	private String birthday = "";
	
	
	ImageView imgView0501;
	ImageButton imgbtn_nannv;
	ImageButton imgbtn_br_noyes;
	ImageButton imgbtn_fs_noyes;
	private Context context = this;
	/**
	 * The date picker is created lazily on the first birthday tap and reused after that, so it
	 * opens at whatever date was last set.
	 */
	private DatePickerDialog dpd = null;
	
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reg_set_base_info);
		
		Button btn_top_right = (Button)findViewById(R.id.btn_top_right);
		btn_top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 setUserInfoPostNetDate();
			}
		});
		
		layout_br = (RelativeLayout)findViewById(R.id.layout_br);
		layout_fs = (RelativeLayout)findViewById(R.id.layout_fs);
		
		textv_height = (TextView)findViewById(R.id.textv_height);
		textv_initweight = (TextView)findViewById(R.id.textv_initweight);
		textv_birthday = (TextView)findViewById(R.id.textv_birthday);
		
		imgView0501 = (ImageView)findViewById(R.id.imgView0501);
		imgbtn_nannv = (ImageButton)findViewById(R.id.imgbtn_nannv);
		// Each tap flips sexid between 1 and 2. setimg01 then redraws the button and applies the
		// rule that hides the feeding options.
		imgbtn_nannv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(sexid ==1){
					sexid=2;
				}else{
					sexid=1;
				}
				setimg01();
			}
		});

		imgbtn_br_noyes = (ImageButton)findViewById(R.id.imgbtn_br_yesno);
		// Flips brid between 0 and 1. brsetImg01 shows the food row or clears it.
		imgbtn_br_noyes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(brid ==1){
					brid=0;
				}else{
					brid=1;
				}
				brsetImg01();
			}
		});
		
		
		imgbtn_fs_noyes = (ImageButton)findViewById(R.id.imgbtn_fs_noyes);
		imgbtn_fs_noyes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(fsid ==1){
					fsid=0;
				}else{
					fsid=1;
				}
				fssetImg01();
			}
		});
		
		RelativeLayout layout_height = (RelativeLayout)findViewById(R.id.layout_01);
		layout_height.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The final argument selects the input type: 1 gives height with whole numbers
				// only, and 0 gives weight with decimals allowed.
				inputTitleDialog("请输入当前身高","设置身高",1);
			}
		});
		
		RelativeLayout layout_initWeight = (RelativeLayout)findViewById(R.id.layout_03);
		layout_initWeight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputTitleDialog("请输入初始体重","设置体重",0);
			}
		});
		RelativeLayout layout_birthday = (RelativeLayout)findViewById(R.id.layout_04);
		layout_birthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Created on demand so the picker's starting date comes from the current birthday
				// field.
				if (dpd == null) {
					dpd_init();
				}
				dpd.show();
				Log.d("test", "display date picker dialog.");
			}
		});	
		
		
		
		// Runs after every view is looked up, because it writes to the labels and toggle buttons.
		initUserInfo();
	}		
	
    @Override
    public void onResume()
    {
        super.onResume();   
    }	

    
	/**
	 * Sets fixed starting values: 160 cm, 45 kg, sex 2, birthday 19860101, and both feeding flags
	 * 0. It then draws the labels and toggles. The empty-string guards turn a blank value into 0
	 * before Float.valueOf.
	 */
	private void initUserInfo(){
		
		String heightstr = "160";
		String weight_init = "45";
		if(heightstr.length()<=0)heightstr="0";
		heightCm=Float.valueOf(heightstr);
		if(weight_init.length()<=0)weight_init="0";
		initWeightKg=Float.valueOf(weight_init);		
		
		sexid = 2;
		birthday="19860101";
		brid= 0;
		fsid= 0;
		
		
		// Float concatenation shows one decimal, so 160 is displayed as "160.0" followed by the
		// unit.
		textv_height.setText(""+heightCm+"厘米");
		textv_initweight.setText(""+initWeightKg+"公斤");


		// Slices yyyyMMdd into a dotted date. For example, "19860101" becomes "1986.01.01". Any
		// non-empty value shorter than 8 characters would throw.
		if(birthday.length()>0)
		textv_birthday.setText(""+birthday.substring(0, 4)+"."+birthday.substring(4, 6)+"."+birthday.substring(6, 8));
		
		
		setimg01();
		brsetImg01();
		fssetImg01();
	

	}
	//set图片切换001
	private void setimg01(){

		int rid02 = R.drawable.new_set_nv;
		int rid03 = R.drawable.new_set_0402;
		// For sexid 1 both feeding rows are hidden and both flags reset to 0. brsetImg01 then also
		// redraws the food button as "no". For sexid 2 only the breastfeeding row is shown, and
		// the food row stays as brsetImg01 last left it.
		if(sexid ==1){
			rid02 = R.drawable.new_set_nan;
			rid03 = R.drawable.new_set_04;
			layout_br.setVisibility(View.GONE);
			layout_fs.setVisibility(View.GONE);
			brid=0;
			fsid=0;
			brsetImg01();
		}else{
			layout_br.setVisibility(View.VISIBLE);
		}

		imgbtn_nannv.setBackgroundResource(rid02);
		imgView0501.setImageResource(rid03);

	}
	//set图片切换002
	private void setimg02(){
		int rid02 = R.drawable.new_set_nv;
		int rid03 = R.drawable.new_set_0402;
		if(sexid ==1){
			sexid = 2;
		}else{
			sexid = 1;
			rid02 = R.drawable.new_set_nan;
			rid03 = R.drawable.new_set_04;

		}

		imgbtn_nannv.setBackgroundResource(rid02);
		imgView0501.setImageResource(rid03);
	

	}

	//母乳喂养图片切换001
	private void brsetImg01(){
		int rid02 = R.drawable.new_set_no;
		// The food row appears only while brid is 1. Turning breastfeeding off also forces fsid to
		// 0 and resets its image, so a hidden food flag cannot be submitted as 1.
		if(brid ==1){
			rid02 = R.drawable.new_set_yes;
			layout_fs.setVisibility(View.VISIBLE);
		}else{
			fsid=0;
			imgbtn_fs_noyes.setBackgroundResource(R.drawable.new_set_no);
			layout_fs.setVisibility(View.GONE);
		}
		imgbtn_br_noyes.setBackgroundResource(rid02);

	
	}
	//母乳喂养图片切换002
	private void brsetImg02(){
		int rid02 = R.drawable.new_set_no;
		int rid03 = R.drawable.new_set_no;
		if(brid ==1){
			brid = 0;
			layout_fs.setVisibility(View.GONE);
		}else{
			brid = 1;
			layout_fs.setVisibility(View.VISIBLE);
			rid02 = R.drawable.new_set_yes;
		}

		imgbtn_br_noyes.setBackgroundResource(rid02);
		imgbtn_fs_noyes.setBackgroundResource(rid03);
	
	}
	//辅食图片切换001
	private void fssetImg01(){
		int rid03 = R.drawable.new_set_no;
		if(fsid ==1){
			rid03 = R.drawable.new_set_yes;
		}
		imgbtn_fs_noyes.setBackgroundResource(rid03);

	}
	//辅食图片切换002
	private void fssetImg02(){
		int rid03 = R.drawable.new_set_no;
		if(fsid ==1){
			fsid = 0;
		}else{
			fsid = 1;
			rid03 = R.drawable.new_set_yes;
		}
		imgbtn_fs_noyes.setBackgroundResource(rid03);

	}
	//上传到服务器并保存到本地参数
	private void setUserInfoPostNetDate(){
		
		
		// The request is sent without the network check that the registration screen performs.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在请求网络...");
		progressDialog.show();
		
		
		
	    String realJsonValue =null;
		try {
			// user_id comes from QingbiRestClient.getMyUserId. height and weight go out as JSON
			// numbers, birthday as yyyyMMdd text, and sex and the two flags as 0/1/2 integers.
			realJsonValue = new JSONStringer().object().key("user_id").value(QingbiRestClient.getMyUserId(this))
					  .key("height").value(heightCm)
					  .key("weight").value(initWeightKg)
					  .key("birthday").value(birthday)
					  .key("sex").value(sexid)
					  .key("has_assist_food").value(fsid)
					  .key("is_lactation").value(brid)
					  .endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue="+realJsonValue);
		RequestParams liparam = null;
		try {
			// Sent as one encrypted form parameter named data, the same way the registration
			// request is.
			liparam = new RequestParams("data",AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {

			e1.printStackTrace();
		}
		 QingbiRestClient.put("/user/info?", liparam,new AsyncHttpResponseHandler() {
	            
			    //成功后
	            @Override
	            public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
	            	
	            	if(progressDialog !=null)progressDialog.dismiss();
	            	String response= new String(responseBody);
	            	try {
	            		String responseString = AesUtil.decrypt(response);
	            		System.out.println("response="+response);
	            		System.out.println("responseString="+responseString);
	            		
					
						JSONObject jsonobj = new JSONObject(responseString);
	
						if(jsonobj.getString("status").equals("success")){
							JSONObject obj=jsonobj.getJSONObject("data");
							
							// The returned data object is handed to
							// QingbiCommon.saveinfoToPreferences. Result 3 is set before moving
							// on, so the caller receives it when this activity finishes.
							QingbiCommon.saveinfoToPreferences(context, obj);
							setResult(3);
							
							gonext();
						}else{
							QingbiCommon.showAlerDialog(context, jsonobj.getString("message"));
						}					
					} catch (Exception e) {
						e.printStackTrace();
						// Decrypt errors, bad JSON or a missing status, data or message key all
						// show the parse-error alert, and the activity stays open.
						QingbiCommon.showAlerDialog(context, "数据解析异常");
					}
	            }
	                
	            //请求失败
	            @Override
	            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

					if(progressDialog !=null)progressDialog.dismiss();
					QingbiCommon.showAlerDialog(context, "网络连接失败");
	            }
	            
	    });
	}
	
    private void  dpd_init(){
    	
    	// Calendar.set keeps the current time of day, but only the date is formatted. It is stored
    	// as yyyyMMdd and shown as yyyy.MM.dd.
    	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()  {        
            public void onDateSet(DatePicker view, int year, int monthOfYear,  
                    int dayOfMonth) {    
                   //Display date
                  dpd.setTitle("选择生日");
                  dpd.dismiss();
                  Calendar cal = Calendar.getInstance();
                  cal.set(year, monthOfYear, dayOfMonth);
                  Date date = cal.getTime();
                  birthday=DateUtils.getStringFromDate(date,"yyyyMMdd");
                  textv_birthday.setText(DateUtils.getStringFromDate(date,"yyyy.MM.dd"));
            } 
        };
        String  newbirthday = birthday;
        // A blank birthday falls back to 1 January 1980 so the substring calls below have 8
        // characters.
        if(newbirthday.length()<1)newbirthday="19800101";
        int  myYear =Integer.parseInt(newbirthday.substring(0, 4));
        // DatePickerDialog months are zero-based, so "19860101" gives year 1986, month 0 and day
        // 1.
        int  myMonth=Integer.parseInt(newbirthday.substring(4, 6))-1;
        int  myDay = Integer.parseInt(newbirthday.substring(6, 8));
        dpd = new DatePickerDialog(this,dateSetListener,myYear,myMonth,myDay);
        dpd.setTitle("选择生日");

    }
	private void inputTitleDialog(String aHint,String title,int edittype) {
		final EditText inputField = new EditText(this);
		inputField.setFocusable(true);
		inputField.setHint(aHint);
		// A weight may have decimals, for example 52.5. A height accepts digits only.
		if(edittype ==0){
			inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}else{
			inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
		}



		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setIcon(R.drawable.ic_launcher).setView(inputField).setNegativeButton(getString(R.string.record_save_dialog_cancel),
				null);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				String inputValue = inputField.getText().toString();

				// Empty input, or a number that does not parse (a lone "."), keeps the previous
				// value and only shows an alert.
				if (inputValue.length() > 0) {
					try {
						if(edittype !=0){
							// The parsed integer is widened to float, so an input of 170 is shown
							// as "170.0".
							heightCm=Integer.valueOf(inputValue);
							textv_height.setText(""+heightCm+"厘米");
						}else{
							initWeightKg=Float.valueOf(inputValue);
							textv_initweight.setText(""+initWeightKg+"公斤");
						}
					} catch (NumberFormatException e) {
						QingbiCommon.showAlerDialog(context, "请输入正确的数字");
					}
				} else {

					QingbiCommon.showAlerDialog(context, "内容不能为空");

				}
			}
		});
		builder.show();

		// Focus is requested after the dialog is shown, and the soft keyboard is forced open so
		// the user can type at once.
		inputField.setFocusable(true);
		inputField.setFocusableInTouchMode(true);
		inputField.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputField, InputMethodManager.SHOW_FORCED);

	}  		
	/**
	 * Request code 3 lets onActivityResult recognise the return from SetRldwActivity. The extra
	 * gointype "reg" is passed along with it.
	 */
	private void gonext(){

		Intent intent = new Intent(RegSetBaseInfoActivity.this,
				SetRldwActivity.class);
		intent.putExtra("gointype", "reg");
		startActivityForResult(intent, 3);
		
	}	
	//SetRldwActivity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode="+requestCode);
		System.out.println("resultCode="+resultCode);
	switch (requestCode) {	
	  
	// Any return from SetRldwActivity closes this screen, whatever the result code, so going back
	// skips this form.
	case 3:
		finish();
		
	      break;
	 
		default:
		
			break;
			
	}
	
	super.onActivityResult(requestCode, resultCode, data);
	}
	
}
