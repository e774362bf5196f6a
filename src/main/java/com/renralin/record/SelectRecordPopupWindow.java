/*
 * A bottom popup whose layout the caller picks by resource id. The constructor inflates it and
 * hooks the caller's listener to the buttons that layout holds. The cancel button gets its own
 * handler that dismisses. Each case looks up only its own button ids, so the caller's listener
 * must tell clicks apart by view id and by the layout it asked for. The window is then set to full
 * width, focusable and dimmed, and a tap above the pop_layout panel closes it. Showing it is left
 * to the caller.
 */
package com.renralin.record;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ralvevik.R;

public class SelectRecordPopupWindow extends PopupWindow {

	/**
	 * Root of the inflated layout, kept as a field so the touch handler can find pop_layout in it.
	 */
	private View mMenuView;

	public SelectRecordPopupWindow(Activity context,
			View.OnClickListener itemsOnClick, int resource) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the root's layout params are dropped; the window width
		// and height are set further down instead.
		mMenuView = inflater.inflate(resource, null);
		// Looked up for every layout before the switch, so any layout passed in must contain
		// btn_cancel, or the setOnClickListener call below throws NullPointerException.
		Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// A switch on R.layout ids needs those fields to be compile-time constants. A resource id
		// that matches no case gets only its cancel button wired.
		switch (resource) {
		// All eighteen buttons, bt1 to bt18, share itemsOnClick, so the listener must tell them
		// apart by id.
		case R.layout.alert_dialog_selsport:
			Button btn_01 = (Button) mMenuView.findViewById(R.id.bt1);
			Button btn_02 = (Button) mMenuView.findViewById(R.id.bt2);
			Button btn_03 = (Button) mMenuView.findViewById(R.id.bt3);
			Button btn_04 = (Button) mMenuView.findViewById(R.id.bt4);
			Button btn_05 = (Button) mMenuView.findViewById(R.id.bt5);
			Button btn_06 = (Button) mMenuView.findViewById(R.id.bt6);
			Button btn_07 = (Button) mMenuView.findViewById(R.id.bt7);
			Button btn_08 = (Button) mMenuView.findViewById(R.id.bt8);
			Button btn_09 = (Button) mMenuView.findViewById(R.id.bt9);
			Button btn_010 = (Button) mMenuView.findViewById(R.id.bt10);
			Button btn_011 = (Button) mMenuView.findViewById(R.id.bt11);
			Button btn_012 = (Button) mMenuView.findViewById(R.id.bt12);
			Button btn_013 = (Button) mMenuView.findViewById(R.id.bt13);
			Button btn_014 = (Button) mMenuView.findViewById(R.id.bt14);
			Button btn_015 = (Button) mMenuView.findViewById(R.id.bt15);
			Button btn_016 = (Button) mMenuView.findViewById(R.id.bt16);
			Button btn_017 = (Button) mMenuView.findViewById(R.id.bt17);
			Button btn_018 = (Button) mMenuView.findViewById(R.id.bt18);

			btn_01.setOnClickListener(itemsOnClick);
			btn_02.setOnClickListener(itemsOnClick);
			btn_03.setOnClickListener(itemsOnClick);
			btn_04.setOnClickListener(itemsOnClick);
			btn_05.setOnClickListener(itemsOnClick);
			btn_06.setOnClickListener(itemsOnClick);
			btn_07.setOnClickListener(itemsOnClick);
			btn_08.setOnClickListener(itemsOnClick);
			btn_09.setOnClickListener(itemsOnClick);
			btn_010.setOnClickListener(itemsOnClick);
			btn_011.setOnClickListener(itemsOnClick);
			btn_012.setOnClickListener(itemsOnClick);
			btn_013.setOnClickListener(itemsOnClick);
			btn_014.setOnClickListener(itemsOnClick);
			btn_015.setOnClickListener(itemsOnClick);
			btn_016.setOnClickListener(itemsOnClick);
			btn_017.setOnClickListener(itemsOnClick);
			btn_018.setOnClickListener(itemsOnClick);
			break;
		case R.layout.alert_dialog_record:
			Button btn_viewfood = (Button) mMenuView
			.findViewById(R.id.btn_viewfood);
			Button btn_changefood = (Button) mMenuView
					.findViewById(R.id.btn_changefood);
			Button btn_changeweight = (Button) mMenuView
			.findViewById(R.id.btn_changeweight);			
			// btn_del is also used by the sport, weight-edit and comment layouts, so the same id
			// means a different delete action depending on which layout the popup was built with.
			Button btn_del = (Button) mMenuView.findViewById(R.id.btn_del);

			btn_viewfood.setOnClickListener(itemsOnClick);
			btn_changefood.setOnClickListener(itemsOnClick);
			btn_changeweight.setOnClickListener(itemsOnClick);
			btn_del.setOnClickListener(itemsOnClick);
			break;
		case R.layout.alert_dialog_sport:
			Button btn_editsport = (Button) mMenuView
					.findViewById(R.id.btn_editsport);
			Button btn_delsport = (Button) mMenuView.findViewById(R.id.btn_del);

			btn_editsport.setOnClickListener(itemsOnClick);
			btn_delsport.setOnClickListener(itemsOnClick);
			break;
		case R.layout.alert_dialog_share:
			Button btn_wx = (Button) mMenuView.findViewById(R.id.btn_wx);
			Button btn_pyq = (Button) mMenuView.findViewById(R.id.btn_pyq);
			Button btn_sina = (Button) mMenuView.findViewById(R.id.btn_sina);
			Button btn_qqkj = (Button) mMenuView.findViewById(R.id.btn_qqkj);

			btn_wx.setOnClickListener(itemsOnClick);
			btn_pyq.setOnClickListener(itemsOnClick);
			btn_sina.setOnClickListener(itemsOnClick);
			btn_qqkj.setOnClickListener(itemsOnClick);
			break;
		case R.layout.alert_dialog_weight:
			Button btn_take_photo = (Button) mMenuView
					.findViewById(R.id.btn_take_photo);
			Button btn_pick_photo = (Button) mMenuView
					.findViewById(R.id.btn_pick_photo);
			btn_take_photo.setOnClickListener(itemsOnClick);
			btn_pick_photo.setOnClickListener(itemsOnClick);
			break;
		case R.layout.alert_dialog_weightedit:
			Button btn_editweight = (Button) mMenuView
					.findViewById(R.id.btn_editeweight);
			Button btn_viewweight = (Button) mMenuView
					.findViewById(R.id.btn_viewweight);
			Button btn_delweight = (Button) mMenuView.findViewById(R.id.btn_del);

			btn_viewweight.setOnClickListener(itemsOnClick);
			btn_editweight.setOnClickListener(itemsOnClick);
			btn_delweight.setOnClickListener(itemsOnClick);
			break;
		case R.layout.alert_dialog_commentdel:
			Button btn_commentdel = (Button) mMenuView.findViewById(R.id.btn_del);
			btn_commentdel.setOnClickListener(itemsOnClick);
			break;
		}

		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			// Only cancel closes the popup here; the item buttons do not, so closing after an item
			// click is up to itemsOnClick.
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Both getTop and event.getY are relative to mMenuView, so a y above the panel's
				// top is a touch on the dimmed area. With a top of 600, an up event at y 350
				// dismisses the popup.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				// Only the point where the finger lifts is checked, so a press that starts above
				// the panel but lifts inside it does not dismiss.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true claims every touch on mMenuView, including ACTION_DOWN, which is
				// needed for the later ACTION_UP to reach this handler.
				return true;
			}
		});

	}
}
