/*
 * Builds the record home tab: a header with a class button, a button to the day screen and a link
 * to MyGaoCaloryActivity, above a pager of days. The pager reuses three inflated day views, and
 * position p is drawn into views.get(p % 3) by DayViewPageAdapter.getDayInfoQx. currIndex and
 * currDay track the selected position and its title day. They change on page selection and are
 * read by onResume and the header button. The adapter calls back into checkCurFoodDay, through the
 * listener set here, to open the day screen for a day.
 */
package com.renralin.record;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.ralvevik.R;
import com.renralin.adapter.CheckMainNewListListener;
import com.renralin.adapter.DayViewPageAdapter;
import com.renralin.common.QingbiCommon;
import com.renralin.dynamic.DynamicMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.renderer.DefaultRenderer;

public class RecordFragment extends Fragment implements CheckMainNewListListener {

	private DefaultRenderer mRenderer;
	private ViewPager vp;
	private DayViewPageAdapter vpAdapter;
	private List<View> views;
	private int offset = 0;
	private int currIndex;
	private int bmpW;
	private View fragmentView;
	/**
	 * Title day of the selected page, sent as the "curday" extra to RecordDayActivity.
	 */
	private String currDay;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		fragmentView = inflater.inflate(R.layout.activity_record_main,
				container, false);
		//绘制左上方X班级
		
		Button btn_top_left = (Button) fragmentView.findViewById(R.id.btn_top_left);
		String clazzid=QingbiCommon.getMyClazzId(getActivity());
		String usertype=QingbiCommon.getMyUserTypeID(getActivity());
		

		// The button shows only if both strings are non-empty, the class id is above 0 and the
		// user type is not -1. For example, "12" and "-1" hide it. The empty check comes first
		// because Integer.valueOf("") throws NumberFormatException.
		if (clazzid.length()>0 && usertype.length()>0) {
			if (Integer.valueOf(clazzid)>0 && Integer.valueOf(usertype) != -1)
				btn_top_left.setVisibility(View.VISIBLE);
				else
					btn_top_left.setVisibility(View.GONE);
			
		} else {
			btn_top_left.setVisibility(View.GONE);
		}
		btn_top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						DynamicMainActivity.class);
				startActivity(intent);
			}
		});
		
		
		ImageButton imgbtn_top_right = (ImageButton) fragmentView.findViewById(R.id.imgbtn_top_right);
		imgbtn_top_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						RecordDayActivity.class);
				intent.putExtra("curday", currDay);
				startActivity(intent);
			}
		});
		RelativeLayout layout_wodegrl= (RelativeLayout) fragmentView.findViewById(R.id.layout_wodegrl2);
		layout_wodegrl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(),
						MyGaoCaloryActivity.class);
				startActivity(intent);
			}
		});
		views = new ArrayList<View>();
		// Positions are mapped to views by position % 3, so any three consecutive positions use
		// three different views.
		views.add(inflater.inflate(R.layout.dayrecord_one, null));
		views.add(inflater.inflate(R.layout.dayrecord_one, null));
		views.add(inflater.inflate(R.layout.dayrecord_one, null));

		vpAdapter = new DayViewPageAdapter(views, getActivity());
		vpAdapter.setListener(this);

		vp = (ViewPager) fragmentView.findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
		// Starting at 500 leaves room to page backwards. 500 % 3 = 2, so the first page is drawn
		// into the third view.
		vp.setCurrentItem(500);
		currDay = QingbiCommon.titleDay(500, 0);
		// Must be set here, because onResume runs after onCreateView and reads currIndex.
		currIndex=500;
		vp.setOnPageChangeListener(new MyOnPageChangeListener());
		return fragmentView;
	}
	@Override
	public void onResume(){
		super.onResume();
		// Reloads the selected day into its view on every resume, including the first one after
		// onCreateView.
		vpAdapter.getDayInfoQx(
				views.get(currIndex % 3),currIndex,"");
		StatService.onPageStart(getActivity(), "记录-首页");
		
	}
	@Override
	public void onPause(){
		super.onPause();
		// Ends the page timing that onResume starts under the same page name.
		StatService.onPageEnd(getActivity(), "记录-首页");
	}

	private void initialPieChartBuilder() {
		mRenderer = new DefaultRenderer();
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.TRANSPARENT);

		// labels大小
		mRenderer.setLabelsTextSize(13f);
		mRenderer.setLabelsColor(Color.BLACK);

		// remove axes as this is not drawn in Pie char
		mRenderer.setShowAxes(false);

		mRenderer.setFitLegend(false);

		mRenderer.setInScroll(false);
		mRenderer.setPanEnabled(false);

		mRenderer.setShowCustomTextGrid(false);
		mRenderer.setShowLegend(false);
		mRenderer.setShowGrid(false);

		mRenderer.setClickEnabled(true);

		// scale up pie chart
		mRenderer.setScale(0.8f);

		mRenderer.setStartAngle(45f);

	}

	@Override
	public void checkCurFoodDay(String curDay) {
		// The extra comes from currDay, the selected page's day, not from the curDay argument.
		Intent intent = new Intent(getActivity(), RecordDayActivity.class);
		intent.putExtra("curday", currDay);
		startActivityForResult(intent, 0);
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * one and two are computed once, when the listener is created in onCreateView, from offset
		 * and bmpW at that moment.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;

		public void onPageSelected(int arg0) {
			Animation animation = null;
			// currIndex is cut down to 0..2 so it can be compared with arg0 % 3. Moving from 500
			// to 501 gives currIndex 2 and case 0, which builds a shift from two to 0.
			currIndex = currIndex % 3;
			switch (arg0 % 3) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}
			// currIndex then takes the full position again, for example 501, which getDayInfoQx
			// and titleDay need.
			currIndex = arg0;

			vpAdapter.getDayInfoQx(
					views.get(currIndex % 3), currIndex,"");
			currDay = QingbiCommon.titleDay(currIndex, 0);
			System.out.println("onPageSelected=currIndex=" + arg0);
			if (animation != null) {
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);
			}

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}

	}

}
