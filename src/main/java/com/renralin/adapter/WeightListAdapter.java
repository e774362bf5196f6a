/*
 * Shows weight history records as rows with weight, BMI, inner fat, a reformatted day and a
 * thumbnail. getView fills each row from a WeightModel and starts a DownPic download when the
 * record has a picture path. It also stores the row position in the id of the picture area. A tap
 * on that area looks up the record again by that id and builds a larger-image path. It then passes
 * the position, the view and that path to the CheckMainListListener given through setListener.
 */
package com.renralin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvevik.R;
import com.renralin.common.QingbiCommon;
import com.renralin.http.DownPic;
import com.renralin.model.WeightModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WeightListAdapter extends BaseAdapter {
    private List<WeightModel> mLists;//申请数据源
    private Context mContext;
	private LayoutInflater mLayoutInflater;
	private CheckMainListListener listener;
    public WeightListAdapter(Context context,List<WeightModel> lists) {
        super();
        mContext	= context;
        mLists 		= lists;
    	mLayoutInflater	= LayoutInflater.from(mContext);

    }

	@Override
	public int getCount() {
		return (mLists!=null?mLists.size():0);
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private Button curDel_btn;
	private float ux;
	private float x;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
				// A new row is inflated on every call and convertView is ignored.
				View v	= mLayoutInflater.inflate(R.layout.list_weight_item, null);
				TextView textView	= (TextView) v.findViewById(R.id.tv_weight);
				String weightnum	= mLists.get(position).getWeight_num();
				textView.setText(weightnum);

				textView	= (TextView) v.findViewById(R.id.tv_bmi);
				textView.setText(mLists.get(position).getBmi());
				
				textView	= (TextView) v.findViewById(R.id.tv_nz);
				textView.setText(mLists.get(position).getInner_fat_num());
				
				textView	= (TextView) v.findViewById(R.id.tv_date);
				String weightday	= mLists.get(position).getWeight_day();
				// The stored day is expected as an eight-digit yyyyMMdd string and is shown as
				// yyyy-MM-dd. If parsing fails, the stack trace is printed and the date view keeps
				// its layout text.
				SimpleDateFormat sdf	= new SimpleDateFormat("yyyyMMdd");
				Date date;
				try {
					date = sdf.parse(weightday);
					SimpleDateFormat sdf1	= new SimpleDateFormat("yyyy-MM-dd");
					textView.setText(sdf1.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				//获取图片地址
				RelativeLayout layout_foodpic;
				String imgpath	= mLists.get(position).getPic_path();

				// The host prefix is always added; a record without a picture path gets the
				// placeholder instead of a fetch of the bare host.
				imgpath	= "http://r.images.example/"+imgpath;
				final ImageView imgView_food	= (ImageView) v.findViewById(R.id.imgView_food);
				// The test reads the raw picture path, because imgpath already carries the host
				// prefix and so is never empty.
				if(QingbiCommon.isStringNull(mLists.get(position).getPic_path()).length()>0){
					new DownPic().execute(imgView_food,imgpath);
				}else{//本地图片
					imgView_food.setImageResource(R.drawable.ico_nopic_what);
				}
				layout_foodpic	= (RelativeLayout) v.findViewById(R.id.layout_foodpic);
				// The id is replaced with the position so the click handler can find the record.
				// The handler reads mLists at that index when tapped, so the list must still hold
				// that index by then.
				layout_foodpic.setId(position);
				layout_foodpic.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String imgpath	= mLists.get(v.getId()).getPic_path();
						// The 98_98 size token in the path is swapped for 960_640. Only paths
						// longer than 10 characters get the host prefix; shorter ones go to the
						// listener as they are.
						imgpath	= imgpath.replace("98_98" ,  "960_640");
						if( imgpath.length() > 10 ){
							imgpath	= "http://r.images.example/"+imgpath;
						}
						// setListener must have been called before a tap reaches this line.
						listener.checkPic(v.getId(),v, imgpath);
					}
				});
				return v; 
	}
	
	public void setListener(CheckMainListListener uclistener){
		this.listener=uclistener;
	}

}
