/*
 * Pages through body-measure charts in a ViewPager, one supplied view per measure. instantiateItem
 * attaches a page, labels the left and right buttons with the neighbouring titles and records the
 * pager as the current view. getWeightQx loads one measure's history with an AES-encrypted GET.
 * When the reply succeeds, it fills up to eight value/date slots on the given view through
 * setweightinfo and setweightinfo2. Returning POSITION_NONE makes every page count as changed
 * whenever the data set changes.
 */
package com.renralin.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.http.QingbiRestClient;
import com.renralin.utils.AesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class NutritionViewPageAdapter extends PagerAdapter {

	private List<View> views;
	private Activity activity;
	/**
	 * Holds the ViewPager container from the last instantiateItem call, not a page; getCurView
	 * returns it.
	 */
	private View curv;
	 
	String[] arraybtn = { "", "体重", "总体脂肪", "肌肉量", "BMI", "生理年龄", "水份",
			"内脏脂肪", "" };
	
	// 左按钮显示前一页标题，右按钮显示后一页标题
	String[] arraytitle = { 
			 "体重", "总体脂肪", "肌肉量", "BMI", "生理年龄", "水份",
			"内脏脂肪" };

	public NutritionViewPageAdapter(List<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
	}

	public View getCurView() {
		return curv;
	}

	/**
	 * Every page is reported as moved, so notifyDataSetChanged makes the pager destroy and rebuild
	 * all of its pages.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Removes the page view that instantiateItem added for the same position.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {

		((ViewPager) container).addView(views.get(position), 0);

		// 先处理title以及左边和右边的按钮

		Button btn_left = (Button) container.findViewById(R.id.btn_top_left);

		// The first page has no previous page; otherwise the button shows the previous title, so
		// position 2 reads "<总体脂肪".
		if (position == 0) {
			btn_left.setVisibility(View.GONE);
		} else {
			btn_left.setText("<" + arraytitle[position-1]);
			btn_left.setVisibility(View.VISIBLE);
		}
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		Button btn_right = (Button) container.findViewById(R.id.btn_top_right);

		// The last page hides the right button; arraytitle has 7 entries, so views must hold at
		// most 7 pages or the next-title lookup goes out of range.
		if (position == views.size() - 1) {
			btn_right.setVisibility(View.GONE);
		} else {

			btn_right.setText(arraytitle[position+1] + ">");
			
			btn_right.setVisibility(View.VISIBLE);
		}

		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		TextView title = (TextView) container.findViewById(R.id.tv_title);
		title.setText(arraytitle[position]);

		curv = container;

		// The page view itself is the key object, which isViewFromObject matches by identity.
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// No state is saved, and restoreState ignores what it receives, so pages are rebuilt from
		// views after a restore.
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

	private void initialLineChartBuilder(View container, int position) {

	}

	/**
	 * index is the zero-based page and is sent as quota_type index+1, so page 0 asks for
	 * quota_type 1 with the current user's id. The JSON is encrypted into a single "data" query
	 * parameter, and the reply arrives asynchronously in the handler below.
	 */
	public void getWeightQx(View view,int index) {
		// data={"user_id":"...","quota_type":1}
		// 予以json格式处理

		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object()
					.key("user_id")
					.value(QingbiRestClient.getMyUserId(view.getContext()))
					.key("quota_type").value(index+1).endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		System.out.println("realJsonValue=" + realJsonValue);

		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data",
					AesUtil.encrypt(realJsonValue));

			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		QingbiRestClient.get("/weight/quota/curve?",
				liparam, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						// 处理 param里面传入的回调结果
						String response = new String(responseBody);

						try {

							String responseString = AesUtil.decrypt(response);
							System.out.println("response=" + response);
							System.out.println("responseString="
									+ responseString);

							JSONObject jsonobj = new JSONObject(responseString);
							String status = jsonobj.getString("status");

							TextView textv_noinfo = (TextView) view
									.findViewById(R.id.textv_noinfo);

							// Any status other than "success" leaves the page untouched, as does a
							// parse error, which is caught and printed below.
							if (status.equals("success")) {
								JSONArray jsonArray = jsonobj
										.getJSONArray("data");

								ArrayList<String> xAxisLabel = new ArrayList<String>();
								ArrayList<String> yAxisCoord = new ArrayList<String>();

								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyyMMdd");

								SimpleDateFormat sdf2 = new SimpleDateFormat(
										"M/d");

								// Each element is a two-item array: a "yyyyMMdd" date and a value.
								// Inserting at index 0 reverses the server's order, so for
								// [[d1,v1],[d2,v2]] the slots read v2 then v1, with each date
								// shown as month/day without leading zeros.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONArray point = jsonArray.getJSONArray(i);

									yAxisCoord.add(0, point.getString(1));

									Date date = sdf.parse(point.getString(0));

									xAxisLabel.add(0, sdf2.format(date));

								}

								LinearLayout layout_01 = (LinearLayout) view
										.findViewById(R.id.layout_01);

								// With no points, the chart area is hidden and the no-information
								// text is shown in its place.
								if (yAxisCoord.size() == 0) {
									layout_01.setVisibility(View.GONE);
									textv_noinfo.setVisibility(View.VISIBLE);
								} else {

									textv_noinfo.setVisibility(View.GONE);
									layout_01.setVisibility(View.VISIBLE);

								}

								LinearLayout layout_02 = (LinearLayout) view
										.findViewById(R.id.layout_02);

								// The second block appears only when there are at least 5 points.
								if (yAxisCoord.size() < 5) {
									layout_02.setVisibility(View.GONE);
								} else {
									layout_02.setVisibility(View.VISIBLE);
								}

								// Page 0 uses "KG", pages 1 and 5 use "%", and every other page
								// shows no unit.
								String unitstr ="";
								
								if(index==0)
									unitstr = "KG";
								else if(index==1||index==5)
									unitstr = "%";
								
								// Slot i (0 to 7) is shown only when more than i points exist, so
								// points beyond the eighth are dropped. Slots 0 and 4 use
								// setweightinfo because their rows are LinearLayouts; the rest are
								// RelativeLayouts.
								setweightinfo(view,
										yAxisCoord.size() > 0 ? 1 : 0, 0,
										yAxisCoord, xAxisLabel,
										R.id.layout_item_01, R.id.textv_kg_1,
										R.id.textv_date1, R.id.textv_kg_unit1,unitstr);
								setweightinfo2(view,
										yAxisCoord.size() > 1 ? 1 : 0, 1,
										yAxisCoord, xAxisLabel,
										R.id.layout_item_02, R.id.textv_kg_2,
										R.id.textv_date2, R.id.textv_kg_unit2,unitstr);
								setweightinfo2(view,
										yAxisCoord.size() > 2 ? 1 : 0, 2,
										yAxisCoord, xAxisLabel,
										R.id.layout_item_03, R.id.textv_kg_3,
										R.id.textv_date3, R.id.textv_kg_unit3,unitstr);
								setweightinfo2(view,
										yAxisCoord.size() > 3 ? 1 : 0, 3,
										yAxisCoord, xAxisLabel,
										R.id.layout_item_04, R.id.textv_kg_4,
										R.id.textv_date4, R.id.textv_kg_unit4,unitstr);
								setweightinfo(view,
										yAxisCoord.size() > 4 ? 1 : 0, 4,
										yAxisCoord, xAxisLabel,
										R.id.layout_item_05, R.id.textv_kg_5,
										R.id.textv_date5, R.id.textv_kg_unit5,unitstr);
								setweightinfo2(view,
										yAxisCoord.size() > 5 ? 1 : 0, 5,
										yAxisCoord, xAxisLabel,
										R.id.layout_item_06, R.id.textv_kg_6,
										R.id.textv_date6, R.id.textv_kg_unit6,unitstr);
								setweightinfo2(view,
										yAxisCoord.size() > 6 ? 1 : 0, 6,
										yAxisCoord, xAxisLabel,
										R.id.layout_item_07, R.id.textv_kg_7,
										R.id.textv_date7, R.id.textv_kg_unit7,unitstr);
								setweightinfo2(view,
										yAxisCoord.size() > 7 ? 1 : 0, 7,
										yAxisCoord, xAxisLabel,
										R.id.layout_item_08, R.id.textv_kg_8,
										R.id.textv_date8, R.id.textv_kg_unit8,unitstr);

							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					// A failed request leaves the page exactly as it was.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}

				});

	}

	/**
	 * Sets the unit label even for a hidden slot. values and dates must hold an entry at aindex
	 * whenever isview is positive, which the callers ensure by comparing the list size first.
	 */
	private void setweightinfo(View view, int isview, int aindex,
			ArrayList<String> values, ArrayList<String> dates, int layoutId,
			int valueId, int dateId, int unitId,String aUnit) {
		LinearLayout layout_item_01 = (LinearLayout) view
				.findViewById(layoutId);
		TextView textv_kg_1 = (TextView) view.findViewById(valueId);
		TextView textv_date1 = (TextView) view.findViewById(dateId);

		TextView textv_kg_unit1 = (TextView) view.findViewById(unitId);
		textv_kg_unit1.setText(aUnit);
		
		if (isview > 0) {
			layout_item_01.setVisibility(View.VISIBLE);
			textv_kg_1.setText(values.get(aindex));
			textv_date1.setText(dates.get(aindex));

		} else {
			layout_item_01.setVisibility(View.GONE);
		}

	}

	/**
	 * Same as setweightinfo except that the slot is cast to RelativeLayout; passing a slot id of
	 * the other layout type throws ClassCastException.
	 */
	private void setweightinfo2(View view, int isview, int aindex,
			ArrayList<String> values, ArrayList<String> dates, int layoutId,
			int valueId, int dateId, int unitId,String aUnit) {
		RelativeLayout layout_item_01 = (RelativeLayout) view
				.findViewById(layoutId);
		TextView textv_kg_1 = (TextView) view.findViewById(valueId);
		TextView textv_date1 = (TextView) view.findViewById(dateId);

		TextView textv_kg_unit1 = (TextView) view.findViewById(unitId);
		textv_kg_unit1.setText(aUnit);
		
		if (isview > 0) {
			layout_item_01.setVisibility(View.VISIBLE);
			textv_kg_1.setText(values.get(aindex));
			textv_date1.setText(dates.get(aindex));

		} else {
			layout_item_01.setVisibility(View.GONE);
		}

	}

}
