/*
 * Adapter that feeds a list of KBModel comments to an Android list view, one row per model. Each
 * row shows the commenter name, the comment text with an optional reply prefix, and the comment
 * time formatted from a millisecond timestamp. getCount reports zero rows for a null list, while
 * getItem and getView index straight into it.
 */
package com.ralvevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvevik.R;
import com.renralin.adapter.CheckMainListListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class KBCommentAdapter extends BaseAdapter {
	private Context mContext;
	private List<KBModel> mLists;
	private LayoutInflater mLayoutInflater;
	private CheckMainListListener listener;

	public KBCommentAdapter(Context context, List<KBModel> mLists) {
		this.mContext = context;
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
		// A new row is inflated on every call; convertView is ignored, so no row view is recycled.
		View view = mLayoutInflater.inflate(R.layout.list_item_kbcomment, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		String name = mLists.get(position).getUsername();
		tv_name.setText(name);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		
		String content = mLists.get(position).getKb_comment_content();
		String reply_name = mLists.get(position).getKb_comment_relpy_nickname();
		// A non-empty reply nickname adds a prefix, so content "hello" with nickname "X" shows
		// 回复X:hello; a null nickname would throw here.
		if(reply_name.length()>0){
			tv_content.setText("回复"+reply_name+":"+content);
		}else{
			tv_content.setText(content);
		}
		
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		String comment_time = mLists.get(position).getKb_comment_time();
		// The stored time must be a decimal count of epoch milliseconds; any other text makes
		// parseLong throw NumberFormatException.
		long time = Long.parseLong(comment_time);
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		tv_time.setText(sdf.format(date).toString());
		return view;
	}
}
