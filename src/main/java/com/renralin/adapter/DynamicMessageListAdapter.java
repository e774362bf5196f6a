/*
 * Binds a list of DynamicModel entries to rows showing user name, content, an optional reply
 * message or like icon, and a formatted timestamp, building every row afresh from the list at that
 * position.
 */
package com.renralin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvevik.R;
import com.renralin.model.DynamicModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DynamicMessageListAdapter extends BaseAdapter {

	private Context mContext;
	private List<DynamicModel> mLists;
	private LayoutInflater mLayoutInflater;

	public DynamicMessageListAdapter(Context pContext, List<DynamicModel> pLists) {
		mContext = pContext;
		mLists = pLists;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return (mLists != null ? mLists.size() : 0);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		// A new row is inflated on every call and convertView is not reused, so no state carries
		// over between rows.
		view = mLayoutInflater.inflate(R.layout.list_dynamicmsg_item, null);
		TextView textv_name = (TextView) view.findViewById(R.id.textv_name);
		TextView textv_msg = (TextView) view.findViewById(R.id.textv_msg);
		TextView textv_date = (TextView) view.findViewById(R.id.textv_date);
		TextView textv_content = (TextView) view
				.findViewById(R.id.textv_content);
		ImageView imgV_zan = (ImageView) view.findViewById(R.id.imgV_zan);

		String name = mLists.get(position).getUser_name();
		String msg = mLists.get(position).getReply_content();
		String create_ts = mLists.get(position).getCreate_ts();
		String content = mLists.get(position).getContent();

		textv_name.setText(name);
		textv_content.setText(content);

		textv_msg.setText(msg);
		// The literal text "null" also counts as no reply, besides the empty string; one of the
		// two views is always hidden.
		if (msg.length() > 0 && !msg.equals("null")) {
			// 代表有留言，就无所谓是否赞过
			imgV_zan.setVisibility(View.GONE);
		} else {
			// 无留言，才有可能是赞了
			textv_msg.setVisibility(View.GONE);
		}

		// create_ts is read as milliseconds since the epoch and shown in the device's default time
		// zone; a non-numeric value throws NumberFormatException here.
		long time = Long.parseLong(create_ts);
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		textv_date.setText(sdf.format(date));

		return view;
	}

}
