/*
 * Wraps a bottom popup holding one integer wheel that covers the start-to-end range given in
 * numData. The constructor reads the range and the screen width and builds the popup.
 * showNumberPicker sets up the wheel and the popup behaviour, and show places the popup at the
 * bottom of parent. The OK button passes the chosen value, as a decimal string, to
 * OnNumberChangedListener together with pick, then dismisses the popup.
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
import android.widget.TextView;

import com.ralvevik.R;

import java.util.List;

/**
 * 单个数字选择组件
 */
public class NumberSingleWheelMain {
	private View parent;// 主activity界面
	private View popLayout;
	private Context context;
	private PopupWindow popupWindow;
	// 数字选择
	private int START_NUM_1 = 1;// 数字选择开始
	private int END_NUM_1 = 100;// 数字选择结束
	private WheelView wv_num_1;// 数字选择器控制
	private int screenWidth;

	private OnNumberChangedListener listener;// 监听接口
	private int pick;// 类型，对于多个选择器来说，作为标示

	/**
	 * Initial value text; only its part before the first dot is used to place the wheel.
	 */
	private String numstr;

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

	/**
	 * The popup is built only when numData holds exactly two values, start then end. Otherwise
	 * popupWindow stays null and show() shows nothing. The context must be an Activity because of
	 * the cast below.
	 */
	public NumberSingleWheelMain(Context mContext, View parent, int pick,
			List<Integer> numData, String numStr,
			OnNumberChangedListener listener) {
		this.context = mContext;
		this.parent = parent;
		this.listener = listener;
		this.pick = pick;
		this.numstr = numStr;
		if (numData.size() == 2) {
			START_NUM_1 = numData.get(0);
			END_NUM_1 = numData.get(1);
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			// Read only to choose the wheel text size in showNumberPicker.
			this.screenWidth = dm.widthPixels;
			initNumberPopViews();
		}
	}

	private void initNumberPopViews() {
		popLayout = View.inflate(context,
				R.layout.wheel_number_layout, null);
		popupWindow = new PopupWindow(popLayout,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// showNumberPicker needs both popLayout and popupWindow, so it must run after the two
		// lines above.
		showNumberPicker();
		Button btnOk = (Button) popLayout.findViewById(R.id.button_ok);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener receives the value getNumber reads at the moment of the click,
				// before the popup closes.
				listener.onNumberChanged(pick, getNumber());
				popupWindow.dismiss();
			}
		});
	}

	public void show() {
		// No popup was built without a start and an end, so there is nothing to show.
		if (popupWindow == null)
			return;
		popupWindow.update();
		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void showNumberPicker() {
		// Without initial text the wheel starts at half the end value: end 100 gives 50, which is
		// index 49 when start is 1.
		int num1 = END_NUM_1 / 2;
		if (numstr != null && !numstr.equals("")) {
			// The split is on a literal dot: "65.3" gives ["65","3"] and num1 65, while text with
			// no dot gives one part. A part that is not an integer makes Integer.valueOf throw
			// NumberFormatException, which is not caught here.
			String[] arr = numstr.split("\\.");
			if (arr.length > 1) {
				num1 = Integer.valueOf(arr[0]);
				Integer.valueOf(arr[1]);
			} else if (arr.length == 1) {
				num1 = Integer.valueOf(arr[0]);
			}
		}
		boolean mCyclic=false;
		wv_num_1 = (WheelView) popLayout.findViewById(R.id.num_1);
		NumericWheelAdapter numericWheelAdapter_1 = new NumericWheelAdapter(
				START_NUM_1, END_NUM_1);
		wv_num_1.setAdapter(numericWheelAdapter_1);
		wv_num_1.setCyclic(mCyclic);
		// Index 0 shows START_NUM_1, so value v sits at index v - START_NUM_1; with range 30..200
		// and text "65", the index is 35.
		wv_num_1.setCurrentItem(num1 - START_NUM_1);// 初始化时显示的数据
		
		TextView pointView = (TextView) popLayout.findViewById(R.id.text_point);
		WheelView wv_num_2 = (WheelView) popLayout.findViewById(R.id.num_2);
		
		// 只用整数部分，隐藏小数点和小数选择器
		pointView.setVisibility(View.GONE);
		wv_num_2.setVisibility(View.GONE);
		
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
		// A non-null background together with outside touch lets a tap outside the popup dismiss
		// it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
	}

	public String getNumber() {
		// Converts the index back to a value: index 35 with start 30 gives "65".
		int num = wv_num_1.getCurrentItem() + START_NUM_1;
		return num + "";
	}
}
