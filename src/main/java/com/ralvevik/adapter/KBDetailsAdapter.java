/*
 * Adapter that renders a detail screen as a mixed list, choosing a layout for each row from the
 * model's kb_viewtype (1 to 8). Type 1 shows source, author, editor and a grid of category
 * buttons, three per row. Types 2 and 4 show a title with a formatted time, and type 2 also a
 * downloaded picture. Type 5 is a section header with an optional "more" marker, and type 6 is a
 * food row with calories or coins. The adapter is itself the click listener for the category
 * buttons, and a click opens KBListActivity with that button's tag id and text.
 */
package com.ralvevik.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvevik.R;
import com.ralvevik.kb.KBListActivity;
import com.renralin.http.DownPic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class KBDetailsAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Context used both for inflating rows and for starting KBListActivity from onClick.
	 */
	private Context mContext;
	private List<KBModel> mLists;
	private LayoutInflater mLayoutInflater;

	public KBDetailsAdapter(Context mContext, List<KBModel> mLists) {
		super();
		this.mContext = mContext;
		this.mLists = mLists;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mLists != null ? mLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;

		// Every call inflates a new view for the row's type; convertView is not reused.
		int viewtype = mLists.get(position).getKb_viewtype();
		switch (viewtype) {
		case 1:
			view = mLayoutInflater.inflate(R.layout.list_item_kbdetails01, null);
			
	
			TextView textv_source = (TextView) view.findViewById(R.id.textv_source);
			String source = mLists.get(position).getSource();
			textv_source.setText("来源："+source);
			
			TextView textv_author = (TextView) view.findViewById(R.id.textv_author);
			String author = mLists.get(position).getAuthor();
			textv_author.setText("作者："+author);
			
			
			TextView textv_editor = (TextView) view.findViewById(R.id.textv_editor);
			String editor = mLists.get(position).getEditor();
			textv_editor.setText("编辑："+editor);
			
			RelativeLayout rlayout_fenlei=(RelativeLayout)view.findViewById(R.id.rlayout_fenlei);
			LinearLayout lly_fenlei=(LinearLayout)view.findViewById(R.id.lly_fenlei);
			LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			//解析分类
			List<KBTypeModel> listkb=mLists.get(position).getKbtypelist();
			// An empty category list hides the whole category block; a null list would throw at
			// size().
			if(listkb.size()>0){
				rlayout_fenlei.setVisibility(View.VISIBLE);
				int allcount=listkb.size();
				if (allcount > 0) {

					// The row count is the ceiling of count/3: for 7 categories row = 2 and rowys
					// = 1, so row becomes 3 and the last row shows a single button.
					int row = allcount / 3;
					int rowys = allcount % 3;

					if (rowys > 0)
						row++;
					// 加载模块数据
					int i_id = 0;
					Button btn01 = null;
					Button btn02 = null;
					Button btn03 = null;
					// Each row is a new activity_kbtype_item holding bt1 to bt3, and
					// setVisibility(VISIBLE) is called only on buttons that receive a category.
					for (int i = 0; i < row; i++) {
						View viewline = inflater.inflate(
								R.layout.activity_kbtype_item, null);
						for (int j = 0; j < 3; j++) {
							// i_id counts categories across all rows, so the inner loop stops
							// partway through the final row once every category is placed.
							if (i_id == listkb.size()) {
								break;
							}
							KBTypeModel kbm = listkb.get(i_id);

							// tag_id must parse as an integer; the boxed value becomes the
							// button's tag, which onClick reads back through toString.
							int curTag=Integer.valueOf(kbm.getTag_id());
							String tagName=kbm.getTag_name();
							
							switch (j) {
							case 0:
								btn01 = (Button) viewline
										.findViewById(R.id.bt1);
								btn01.setVisibility(View.VISIBLE);
								btn01.setTag(curTag);
								btn01.setText(tagName);
								btn01.setOnClickListener(this);
								break;
							case 1:
								btn02 = (Button) viewline
										.findViewById(R.id.bt2);
								btn02.setVisibility(View.VISIBLE);
								btn02.setTag(curTag);
								btn02.setText(tagName);
								btn02.setOnClickListener(this);
								break;
							case 2:
								btn03 = (Button) viewline
										.findViewById(R.id.bt3);
								btn03.setVisibility(View.VISIBLE);
								btn03.setOnClickListener(this);
								btn03.setText(tagName);
								btn03.setTag(curTag);
								break;
							}
							i_id++;

						}
						// Rows are appended to lly_fenlei in order; the container starts out as
						// freshly inflated on each call, because the whole row view is new.
						lly_fenlei.addView(viewline);
					}
				}
			}else{
				rlayout_fenlei.setVisibility(View.GONE);
			}
			break;
		case 2:
			view = mLayoutInflater.inflate(R.layout.list_item_kbdetails02, null);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			String title = mLists.get(position).getKb_title();
			tv_content.setText(title);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			String kb_time = mLists.get(position).getKb_time();
			// kb_time holds epoch milliseconds as text and is shown as yyyy-MM-dd HH:mm in the
			// device's default time zone.
			long time = Long.parseLong(kb_time);
			Date date = new Date(time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			tv_time.setText(sdf.format(date).toString());
			// 解析图集
			String imgpath = mLists.get(position).getKb_pic();
			// kb_pic may hold several comma-separated paths; only the first is shown, and it is
			// fetched only when it contains "http" somewhere, otherwise the placeholder icon is
			// used.
			String[] patharr = imgpath.split(",");
			imgpath = patharr[0];
			ImageView imgView_food = (ImageView) view.findViewById(R.id.imagev_food);

			if (imgpath.indexOf("http") > -1) {
				DownPic downpic = new DownPic();
				downpic.execute(imgView_food, imgpath);
			}else{
				imgView_food.setImageResource(R.drawable.ico_nopic_what);
			}
			break;
		case 3:
			// Type 3 binds no data; its layout is shown exactly as inflated.
			view = mLayoutInflater.inflate(R.layout.list_item_kbdetails03, null);
			break;
		case 4:
			view = mLayoutInflater.inflate(R.layout.list_item_kbdetails04, null);
			TextView tv_content2 = (TextView) view.findViewById(R.id.tv_content);

			String title2 = mLists.get(position).getKb_title();
			tv_content2.setText(title2);
			TextView tv_time2 = (TextView) view.findViewById(R.id.tv_time);
			String kb_time2 = mLists.get(position).getKb_time();
			long time2 = Long.parseLong(kb_time2);
			Date date2 = new Date(time2);
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			tv_time2.setText(sdf2.format(date2).toString());
			break;
		case 5:
			view = mLayoutInflater.inflate(R.layout.list_item_kbdetails05, null);
			TextView tv_name = (TextView) view
					.findViewById(R.id.textv_foodname_title);

			String title3 = mLists.get(position).getArticle_item_name();
			tv_name.setText(title3);

			TextView tv_more = (TextView) view.findViewById(R.id.textv_foodmore);
			ImageView img_ico = (ImageView) view.findViewById(R.id.img_ico);

			// has_more is text that must parse as an integer; only the value 1 reveals the "more"
			// label and its icon.
			int has_more = Integer.valueOf(mLists.get(position).getHas_more());
			if (has_more == 1) {
				tv_more.setVisibility(View.VISIBLE);
				img_ico.setVisibility(View.VISIBLE);
			} else {
				tv_more.setVisibility(View.GONE);
				img_ico.setVisibility(View.GONE);
			}
			break;
		case 6:
			view = mLayoutInflater.inflate(R.layout.list_item_kbsearch06, null);
			TextView tv_foodname = (TextView) view.findViewById(R.id.tv_foodname);

			tv_foodname.setText(mLists.get(position).getFood_name());
			String calory = mLists.get(position).getUnit_calory();
			TextView tv_foodunit = (TextView) view.findViewById(R.id.tv_foodunit);
			String unit = mLists.get(position).getUnit_type();

			String unitstr="大卡";
			
			// ColoryType 1 switches the figure from unit_calory in 大卡 to unit_coin in 轻币, so coin
			// "5" with unit "g" reads 5轻币/100克.
			if(mLists.get(position).getColoryType()==1){
				unitstr="轻币";
				calory=mLists.get(position).getUnit_coin();
			}
			
			// Any unit other than exactly "g", an empty one included, is labelled per 100毫升.
			if (unit.equals("g"))
				tv_foodunit.setText(calory +unitstr+ "/100克");
			else
				tv_foodunit.setText(calory + unitstr+"/100毫升");

			imgpath = mLists.get(position).getPic_path();
			// pic_path is treated as a path relative to this fixed image host.
			imgpath = "http://img.foodapp.example/" + imgpath;
			imgView_food = (ImageView) view.findViewById(R.id.imgView_food);

			// An empty pic_path gets the placeholder, not a download of the bare host.
			if (mLists.get(position).getPic_path().length() > 0) {
				DownPic downpic = new DownPic();
				downpic.execute(imgView_food, imgpath);
			}else{
				imgView_food.setImageResource(R.drawable.ico_nopic_what);
			}
			break;
		case 7:
			view = mLayoutInflater.inflate(R.layout.list_item_kbdetails06, null);
			break;
		case 8:
			// Type 8 reuses the type-3 layout and only fills its title with a fixed heading.
			view = mLayoutInflater.inflate(R.layout.list_item_kbdetails03, null);
			 tv_foodname = (TextView) view
					.findViewById(R.id.textv_foodname_01);
			tv_foodname.setText("猜你可能感兴趣的文章");
		
			break;
		default:
			view=null;
		}
		

		return view;
	}

	@Override
	public void onClick(View v) {
		// The tag is parsed back to an int, so only views whose tag is an integer, such as the
		// category buttons set up above, can be handled; the button's text becomes the title
		// extra.
		Intent intent=new Intent(mContext,KBListActivity.class);
		intent.putExtra("tag", Integer.valueOf(v.getTag().toString()));
		Button b = (Button)v;
		String buttonText = b.getText().toString(); 
		
		intent.putExtra("title", buttonText);
		mContext.startActivity(intent);
	}
}
