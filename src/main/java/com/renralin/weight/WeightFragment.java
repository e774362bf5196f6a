/*
 * Home tab for weight. The top buttons open the weight list and the add-weight form, and a
 * ViewPager shows seven pages whose data the adapter loads on demand. On each resume, and only
 * while the user is logged in, it reloads the selected page's chart and shows the stored current
 * weight and the healthy range to one decimal. It then fetches the photo list. The list arrives as
 * encrypted JSON and rebuilds a thumbnail row and mWeightData in step, so a tapped thumbnail's id
 * finds its record and opens the large image. curTag links page selection to the reload in
 * onResume.
 */
package com.renralin.weight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.adapter.NutritionViewPageAdapter;
import com.renralin.common.QingbiCommon;
import com.renralin.fooddb.BigImgActivity;
import com.renralin.http.DownPic;
import com.renralin.http.QingbiRestClient;
import com.renralin.model.WeightModel;
import com.renralin.utils.AesUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 体重首页
 * 
 */
public class WeightFragment extends Fragment implements OnPageChangeListener {
	private static final int WIDTH = 100;

	private BottomAdapter adapter;
	private static final int select_test = 10;
	/**
	 * Index of the page last selected in the ViewPager; starts at 0 and lets onResume reload the
	 * same page.
	 */
	private int curTag = 0;

	private View fragmentView;
	/**
	 * One view per ViewPager page; a page's index in this list is the index passed to getWeightQx.
	 */
	private List<View> views;
	private GridView gridView;

	private NutritionViewPageAdapter vpAdapter;
	private HorizontalScrollView scrollView;
	private ViewPager vp;
	private Handler handler;
	/**
	 * Holds one record per thumbnail in the row, in the same order, so a thumbnail's view id is
	 * its index here.
	 */
	private List<WeightModel> mWeightData = new ArrayList<WeightModel>();
	/**
	 * Photo section, shown only while mWeightData has entries.
	 */
	private RelativeLayout relayout_pic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.activity_weight_main,
				container, false);
		ImageButton imgbtn_top_left = (ImageButton) fragmentView
				.findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						WeightListActivity.class);
				startActivity(intent);
			}
		});
		ImageButton imgbtn_top_right = (ImageButton) fragmentView
				.findViewById(R.id.imgbtn_top_right);
		imgbtn_top_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AddWeightActivity.class);
				// Passes today as yyyyMMdd, matching the date format AddWeightActivity parses.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				String weightday = sdf.format(new Date());
				intent.putExtra("type", "add");
				intent.putExtra("weight_day", weightday);
				// When the form closes, onResume runs again and refreshes the weight, the chart
				// and the photos.
				startActivityForResult(intent, 1);
			}
		});
		LayoutInflater.from(getActivity());
		views = new ArrayList<View>();
		// All seven pages use the same layout; the adapter fills each page by the index passed to
		// getWeightQx.
		views.add(inflater.inflate(R.layout.nutrition_one, null));
		views.add(inflater.inflate(R.layout.nutrition_one, null));
		views.add(inflater.inflate(R.layout.nutrition_one, null));
		views.add(inflater.inflate(R.layout.nutrition_one, null));
		views.add(inflater.inflate(R.layout.nutrition_one, null));
		views.add(inflater.inflate(R.layout.nutrition_one, null));
		views.add(inflater.inflate(R.layout.nutrition_one, null));

		vpAdapter = new NutritionViewPageAdapter(views, getActivity());
		vp = (ViewPager) fragmentView.findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
		vp.setCurrentItem(0);
		// Page changes come back to this fragment's onPageSelected, which loads the new page's
		// data.
		vp.setOnPageChangeListener(this);

		scrollView = (HorizontalScrollView) fragmentView
				.findViewById(R.id.home_scroll);
		relayout_pic = (RelativeLayout) fragmentView
				.findViewById(R.id.relayout_pic);
		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Data loads only for a logged-in user; the StatService page tracking below runs either
		// way.
		if (QingbiCommon.isLogin(getActivity())) {
			vpAdapter.getWeightQx(views.get(curTag), curTag);
			SharedPreferences userInfo = getActivity()
					.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
			// Stays 0 when "weight_cur" is missing or not a number, which displays as "0.0kg".
			float curWeightKg = 0;
			try {
				curWeightKg = Float.valueOf(userInfo.getString("weight_cur",
						"0"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Rounds half up to one decimal through BigDecimal; a minimum of 51.25 shows as 51.3.
			BigDecimal bd = new BigDecimal(QingbiCommon
					.getMinHealthy(getActivity()).doubleValue()); // 需要转换的浮点型
			float minhealthy = bd.setScale(1, BigDecimal.ROUND_HALF_UP) // 设置精度
					.floatValue();
			BigDecimal bd1 = new BigDecimal(QingbiCommon
					.getMaxHealthy(getActivity()).doubleValue()); // 需要转换的浮点型
			float maxhealthy = bd1.setScale(1, BigDecimal.ROUND_HALF_UP) // 设置精度
					.floatValue();
			TextView textv_curweight = (TextView) fragmentView
					.findViewById(R.id.textv_curweight);
			textv_curweight.setText(String.valueOf(curWeightKg) + "kg");
			TextView textv_healthweight = (TextView) fragmentView
					.findViewById(R.id.textv_healthweight);
			textv_healthweight.setText(String.valueOf(minhealthy) + " ~ "
					+ String.valueOf(maxhealthy) + "kg");
			// The photo list is fetched again on every resume, so photos added elsewhere appear on
			// return.
			getipiclist();
		}
		StatService.onPageStart(getActivity(), "体重-首页");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "体重-首页");
	}

	/**
	 * 获取图片列表
	 */
	private void getipiclist() {
		// The request body is just the user id, encrypted into one "data" parameter like the other
		// calls.
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object().key("user_id")
					.value(QingbiRestClient.getMyUserId(getActivity()))
					.endObject().toString();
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

		QingbiRestClient.get("/weight/pic/list?", liparam,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String response = new String(responseBody);
						try {
							String responseString = AesUtil.decrypt(response);
							System.out.println("response=" + response);
							System.out
									.println("responseString=" + responseString);
							JSONObject jsonobj = new JSONObject(responseString);
							if (jsonobj.getString("status").equals("success")) {
								JSONArray jsonArray = jsonobj
										.getJSONArray("data");
								// The list and the row are emptied together because each
								// ImageView's id is a loop index into mWeightData.
								mWeightData
										.removeAll(mWeightData);

								// Each refresh empties the row first so thumbnails are not added
								// on top of earlier ones.
								TableRow row = (TableRow) fragmentView
										.findViewById(R.id.row);
								row.removeAllViews();
								// Each entry must have weight_num, weight_day and pic_path. A
								// missing key throws, ends the loop, and leaves the entries added
								// so far in place.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject oj = jsonArray.getJSONObject(i);
									WeightModel item = new WeightModel();
									item.setWeight_num(oj
											.getString("weight_num"));
									item.setWeight_day(oj
											.getString("weight_day"));
									item.setPic_path(oj.getString("pic_path"));

									String imgpath = oj.getString("pic_path");
									// pic_path is relative, so the image host is put in front of
									// it before downloading.
									imgpath = "http://img.weightapp.example/" + imgpath;
									ImageView imageView = new ImageView(
											getActivity());
									// Downloads asynchronously into the new view through DownPic
									// when the path is non-empty; otherwise shows the no-picture
									// icon.
									if (QingbiCommon.isStringNull(item.getPic_path()).length() > 0) {
										DownPic downpic = new DownPic();
										downpic.execute(imageView, imgpath);
									} else {
										imageView
												.setImageResource(R.drawable.ico_nopic_what);
									}
									// 以下标作为id，点击时据此取对应数据
									imageView.setId(i);
									imageView
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent i = new Intent(
															getActivity(),
															BigImgActivity.class);
													WeightModel fm = mWeightData
															.get(v.getId());
													// The large image uses the same path with the size
													// part swapped: "x_98_98.jpg" becomes
													// "x_960_640.jpg". The host is added only when the
													// path is longer than ten characters; shorter paths
													// are passed on as they are.
													String bigpath = fm
															.getPic_path()
															.replace("98_98",
																	"960_640");
													if (bigpath.length() > 10) {
														bigpath = "http://img.weightapp.example/"
																+ bigpath;
													}
													i.putExtra("imgPath",
															bigpath);
													startActivity(i);
												}

											});
									// The view and its record are added in the same iteration,
									// keeping view id i equal to the record's index.
									row.addView(imageView);
									mWeightData.add(item);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after the try block, so the photo section's visibility matches
						// whatever records were loaded, even when parsing stopped early.
						if (mWeightData.size() > 0) {
							relayout_pic.setVisibility(View.VISIBLE);
						} else {
							relayout_pic.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure the list is left as it was, so the section stays visible if
						// an earlier load found photos.
						if (mWeightData.size() > 0) {
							relayout_pic.setVisibility(View.VISIBLE);
						} else {
							relayout_pic.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * 底部营养评估图片填充
	 * 
	 */
	class BottomAdapter extends BaseAdapter {

		private Context context;
		private int[] images;

		/**
		 * Shows one image resource per position; the item id is the position.
		 */
		public BottomAdapter(Context context, int[] images) {
			this.context = context;
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object getItem(int position) {
			return images[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private ImageView imageView;

		/**
		 * Reuses convertView as an ImageView when one is given. A tap on an image only writes a
		 * log line.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				imageView = new ImageView(context);
			} else {
				imageView = (ImageView) convertView;
			}
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("dd", "123");

				}
			});

			imageView.setImageResource(images[position]);

			return imageView;
		}
	}

	/**
	 * 滚动状态变化时调用
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * 页面滚动时调用
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * 页面选择时调用
	 */
	@Override
	public void onPageSelected(int arg0) {
		// Stored so that onResume reloads this page rather than the first one.
		curTag = arg0;
		vpAdapter.getWeightQx(views.get(arg0), arg0);
	}
}
