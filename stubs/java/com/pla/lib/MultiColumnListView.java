/* Stand-in for the PLA multi-column list library's MultiColumnListView: shows the adapter's items
 * two to a row, left then right, as a plain list. A tap on an item reaches the item click listener
 * with the item's own position (header rows count). */
package com.pla.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.pla.lib.internal.PLA_AdapterView;

public class MultiColumnListView extends PLA_AdapterView<ListAdapter> {
	private static final int COLUMNS = 2;

	public MultiColumnListView(Context context) {
		super(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new Rows(adapter));
	}

	/** The items of the given adapter, COLUMNS to a row. */
	private class Rows extends BaseAdapter {
		private final ListAdapter mItems;

		Rows(ListAdapter items) {
			mItems = items;
			items.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return (mItems.getCount() + COLUMNS - 1) / COLUMNS;
		}

		@Override
		public Object getItem(int row) {
			return mItems.getItem(row * COLUMNS);
		}

		@Override
		public long getItemId(int row) {
			return row;
		}

		@Override
		public boolean isEnabled(int row) {
			return false;
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			LinearLayout line = new LinearLayout(parent.getContext());
			for (int c = 0; c < COLUMNS; c++) {
				final int item = row * COLUMNS + c;
				FrameLayout cell = new FrameLayout(parent.getContext());
				if (item < mItems.getCount()) {
					// convertView is ignored and item views are built anew for each row, while the
					// PLA list recycles its views. Any click listener the item adapter set on its
					// view is replaced.
					final View view = mItems.getView(item, null, cell);
					cell.addView(view);
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							performItemClick(view, getHeaderViewsCount() + item, mItems.getItemId(item));
						}
					});
				}
				line.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			return line;
		}
	}
}
