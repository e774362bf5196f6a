/*
 * Wraps a bottom popup with two wheels, where the first shows an integer range and the second's
 * index is written after a dot, so a value such as 65.3 can be picked. The constructor takes four
 * range values, the start and end of each wheel, reads the screen width and builds the popup only
 * when all four are given. Otherwise popupWindow stays null and show() returns without showing
 * anything. The OK button sends the joined text from getNumber with pick to
 * OnNumberChangedListener and closes the popup.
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

public class NumberWheelMain {
	private View parent;// 主activity界面
	private View popLayout;
	private Context context;
	private PopupWindow popupWindow;
	// 数字选择
	private int START_NUM_1 = 1;// 数字选择开始
	private int END_NUM_1 = 100;// 数字选择结束
	private WheelView wv_num_1;// 数字选择器控制
	/**
	 * Range of the second wheel. getNumber writes its index, not START_NUM_2 plus the index, so
	 * the shown item and the reported digit match only when START_NUM_2 is 0.
	 */
	private int START_NUM_2 = 0;// 数字选择开始
	private int END_NUM_2 = 100;// 数字选择结束
	private WheelView wv_num_2;// 数字选择器控制
	private int screenWidth;

	private OnNumberChangedListener listener;// 监听接口
	private int pick;// 类型，对于多个选择器来说，作为标示

	/**
	 * Initial value text such as "65.3", parsed in showNumberPicker to set both wheels.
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

	public NumberWheelMain(Context mContext, View parent, int pick,
			List<Integer> numData, String numStr,
			OnNumberChangedListener listener) {
		this.context = mContext;
		this.parent = parent;
		this.listener = listener;
		this.pick = pick;
		this.numstr = numStr;
		// Values are read in order: start and end of the first wheel, then start and end of the
		// second.
		if (numData.size() == 4) {
			START_NUM_1 = numData.get(0);
			END_NUM_1 = numData.get(1);
			START_NUM_2 = numData.get(2);
			END_NUM_2 = numData.get(3);
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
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
		// The wheels are set up before the OK listener so that getNumber always has both wheels to
		// read.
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
		// No popup was built without the four range values, so there is nothing to show.
		if (popupWindow == null)
			return;
		popupWindow.update();
		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void showNumberPicker() {
		// When numstr is empty, the first wheel starts at half its end value and the second at
		// index 0.
		int num1 = END_NUM_1 / 2;
		int num2 = 0;// 取值为1位数
		if (numstr != null && !numstr.equals("")) {
			String[] arr = numstr.split("\\.");
			// Any parse error is swallowed and leaves whatever num1 and num2 held at that point:
			// "abc" keeps both defaults, while "65.x" keeps num1 65 and num2 0.
			try {
				if (arr.length > 1) {
					num1 = Integer.valueOf(arr[0]);
					// Only the first fractional digit is kept: "65.37" gives num1 65 and num2 3.
					if (arr[1] != null && arr[1].length() > 1) {
						arr[1] = arr[1].substring(0, 1);
					}
					num2 = Integer.valueOf(arr[1]);
				} else if (arr.length == 1) {
					num1 = Integer.valueOf(arr[0]);
					num2 = 0;
				}
			} catch (Exception e) {
			}

		}
		// Both wheels wrap around from the last value back to the first.
		boolean mCyclic=true;
		wv_num_1 = (WheelView) popLayout.findViewById(R.id.num_1);
		NumericWheelAdapter numericWheelAdapter_1 = new NumericWheelAdapter(
				START_NUM_1, END_NUM_1);
		wv_num_1.setAdapter(numericWheelAdapter_1);
		wv_num_1.setCyclic(mCyclic);
		wv_num_1.setCurrentItem(num1 - START_NUM_1);// 初始化时显示的数据
		wv_num_2 = (WheelView) popLayout.findViewById(R.id.num_2);
		NumericWheelAdapter numericWheelAdapter_2 = new NumericWheelAdapter(
				START_NUM_2, END_NUM_2);
		wv_num_2.setAdapter(numericWheelAdapter_2);
		wv_num_2.setCyclic(mCyclic);
		// The second wheel is indexed directly by num2, with no START_NUM_2 offset.
		wv_num_2.setCurrentItem(num2);// 初始化时显示的数据

		OnWheelChangedListener wheelListener_num1 = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue,
					int newValue) {
			}
		};
		OnWheelChangedListener wheelListener_num2 = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue,
					int newValue) {
				int n_day = newValue + 1;
			}
		};
		wv_num_1.addChangingListener(wheelListener_num1);
		wv_num_2.addChangingListener(wheelListener_num2);
		// 根据屏幕宽度来指定选择器字体的大小
		int textSize = 0;
		if (screenWidth <= 480) {
			textSize = 32;
		} else {
			textSize = 32;
		}
		wv_num_1.TEXT_SIZE = textSize;
		wv_num_2.TEXT_SIZE = textSize;

		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
	}

	public String getNumber() {
		// Joins the first wheel's value and the second wheel's index with a dot: first index 35
		// with start 30 and second index 3 give "65.3".
		StringBuffer sb = new StringBuffer();
		sb.append(wv_num_1.getCurrentItem() + START_NUM_1).append(".")
				.append(wv_num_2.getCurrentItem());
		return sb.toString();
	}
}
