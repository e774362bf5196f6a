/*
 * Wraps a bottom popup with one wheel that lists the given strings. The constructor builds it only
 * for a non-empty list, and show places it at the bottom of parent. The OK button reports the
 * selected index, not the string, as text through OnNumberChangedListener together with pick
 * before dismissing.
 */
package com.renralin.wheelview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ralvevik.R;

import java.util.List;

/**
 * 单个字符串选择组件
 */
public class StringSingleWheelMain {
	private View parent;// 主activity界面
	private View popLayout;
	private Context context;
	private PopupWindow popupWindow;
	private WheelView wv_num_1;// 选择器控制
	private int screenWidth;

	private OnNumberChangedListener listener;// 监听接口
	private int pick;// 类型，对于多个选择器来说，作为标示

	private String numstr;
	/**
	 * The items shown on the wheel; their count also sets the default start index.
	 */
	private List<String> data;

	public PopupWindow getPopupWinddow() {
		return popupWindow;
	}

	public void setPopupWinddow(PopupWindow popupWinddow) {
		this.popupWindow = popupWinddow;
	}

	public View getView() {
		return parent;
	}

	public void setView(View view) {
		this.parent = view;
	}

	public StringSingleWheelMain(Context mContext, View parent, int pick,
			List<String> data, String numStr, OnNumberChangedListener listener) {
		this.context = mContext;
		this.parent = parent;
		this.listener = listener;
		this.pick = pick;
		this.numstr = numStr;
		this.data = data;
		// Screen metrics are read only for a non-empty list, and the cast requires an Activity
		// context.
		if (data.size() != 0) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			this.screenWidth = dm.widthPixels;
			initNumberPopViews();
		}
	}

	private void initNumberPopViews() {
		popLayout = View.inflate(context,
				R.layout.wheel_string_layout, null);
		popupWindow = new PopupWindow(popLayout,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		showNumberPicker();
		Button btnOk = (Button) popLayout.findViewById(R.id.button_ok);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onNumberChanged(pick, getNumber());
				popupWindow.dismiss();
			}
		});
	}

	public void show() {
		// No popup was built for an empty list, so there is nothing to show.
		if (popupWindow == null)
			return;
		popupWindow.update();
		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void showNumberPicker() {
		// The default start is the middle index: 5 items give index 2.
		int num1 = data.size() / 2;
		if (numstr != null && !numstr.equals("")) {
			// The initial text is read as an index, not matched against the strings: "3" or "3.0"
			// selects index 3.
			String[] arr = numstr.split("\\.");
			if (arr.length > 1) {
				num1 = Integer.valueOf(arr[0]);
				Integer.valueOf(arr[1]);
			} else if (arr.length == 1) {
				num1 = Integer.valueOf(arr[0]);
			}
		}
		
        wv_num_1 = (WheelView) popLayout.findViewById(R.id.num_1);    
        // The list size is passed as the maximum length, which WheelAdapter uses to decide the
        // wheel width.
        WheelCellArrayWheelAdapter<String> adapter =  new WheelCellArrayWheelAdapter<String>(data, data.size());
        wv_num_1.setAdapter(adapter); 
		// The index is used directly, since this wheel has no start offset.
		wv_num_1.setCurrentItem(num1);// 初始化时显示的数据

		OnWheelChangedListener wheelListener_num1 = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue,
					int newValue) {
			}
		};
		wv_num_1.addChangingListener(wheelListener_num1);
		// 根据屏幕宽度来指定选择器字体的大小
		int textSize = 0;
		if (screenWidth <= 480) {
			textSize = 32;
		} else {
			textSize = 32;
		}
		wv_num_1.TEXT_SIZE = textSize;

		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
	}

	public String getNumber() {
		// The caller gets the position, such as "2", and must look it up in data to get the
		// string.
		int num = wv_num_1.getCurrentItem();
		return num + "";
	}
}
