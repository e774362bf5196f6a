/*
 * Follows a pull at the top of the list by resizing the header's content view. A release past
 * headHeight switches to refreshing and calls OnRefreshListener. The caller reports the last
 * page's size with setcurPageNum and the row count with setcurAdapter_count, which together choose
 * the footer's text. It ends requests with onRefreshComplete or onLoadComplete. A load never
 * starts while a refresh or another load is under way.
 */
package com.renralin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvevik.R;
import com.renralin.utils.DateUtils;

/**
 * ListView with a pull-to-refresh header at position 0 and a load-more footer. More is loaded, by
 * a footer click or by stopping at the list's end, only while the last page had 10 or more rows.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	private View headContent;
	private ImageView headArrow;
	private ProgressBar headProgress;
	private TextView headTips, headLastUpdated;
	private TextView tv_load_more;
	private ProgressBar pb_load_progress;
	/** Pull distance that starts a refresh, and the header's height while refreshing. */
	private int headHeight;
	/**
	 * -1 means no gesture is in progress. A MOVE that arrives without a DOWN takes its own
	 * position as the start, so its first delta is 0.
	 */
	private float lastY = -1;
	private boolean isRefreshing = false;
	private boolean isLoading = false;
	/** Rows in the last page received. */
	private int curPageNum = 0;
	/**
	 * Zero is taken as an empty list, which blanks the footer text whatever the page size.
	 */
	private int curAdapter_count = 0;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View head = inflater.inflate(R.layout.head, null);
		headContent = head.findViewById(R.id.head_contentLayout);
		headArrow = (ImageView) head.findViewById(R.id.head_arrowImageView);
		headProgress = (ProgressBar) head.findViewById(R.id.head_progressBar);
		headTips = (TextView) head.findViewById(R.id.head_tipsTextView);
		headLastUpdated = (TextView) head.findViewById(R.id.head_lastUpdatedTextView);
		// The header layout's fixed height becomes the trigger distance. A zero height, or a
		// negative wrap_content or match_parent value, falls back to 60dp, e.g. 120 px at density
		// 2.
		headHeight = headContent.getLayoutParams().height;
		if (headHeight <= 0) {
			headHeight = (int) (60 * getResources().getDisplayMetrics().density);
		}
		// Collapsed before it is added, so the header takes no room until pulled.
		setHeadHeight(0);
		// The header is row 0, so getFirstVisiblePosition() == 0 means the header is on screen.
		addHeaderView(head, null, false);

		View foot = inflater.inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) foot.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) foot.findViewById(R.id.pb_load_progress);
		pb_load_progress.setVisibility(View.GONE);
		tv_load_more.setText("");
		tv_load_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoad();
			}
		});
		// The footer is added last, so position getCount() - 1 is the footer.
		addFooterView(foot, null, false);
		super.setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setonLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	public TextView getLoadMoreView() {
		return tv_load_more;
	}

	/**
	 * This does not update the footer. Call it before setcurAdapter_count or a complete call so
	 * the new page size shows.
	 */
	public void setcurPageNum(int num) {
		curPageNum = num;
	}

	public void setcurAdapter_count(int count) {
		curAdapter_count = count;
		updateFooter();
	}

	/**
	 * Ends a refresh; also ends a load, since both are answered by the same request.
	 */
	public void onRefreshComplete() {
		isRefreshing = false;
		isLoading = false;
		setHeadHeight(0);
		headTips.setText("下拉刷新");
		headArrow.setVisibility(View.VISIBLE);
		headProgress.setVisibility(View.GONE);
		headLastUpdated.setText("最近更新：" + DateUtils.getDatetime());
		updateFooter();
	}

	public void onLoadComplete() {
		isLoading = false;
		updateFooter();
	}

	/**
	 * Example: with 25 rows and a last page of 10, the footer offers more. With a last page of 5
	 * it says there is no more. With 0 rows it is blank.
	 */
	private void updateFooter() {
		pb_load_progress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		if (isLoading) {
			tv_load_more.setText("正在加载...");
		} else if (curAdapter_count == 0) {
			tv_load_more.setText("");
		} else if (curPageNum > 9) {
			tv_load_more.setText("查看更多");
		} else {
			tv_load_more.setText("没有更多了");
		}
	}

	private void startLoad() {
		// Uses the same bound as updateFooter: a page of 9 rows or fewer is taken as the last one,
		// so taps and scroll stops then do nothing.
		if (isLoading || isRefreshing || curPageNum <= 9) {
			return;
		}
		// Set before the listener runs, so a second tap or scroll stop during the request is
		// ignored.
		isLoading = true;
		updateFooter();
		if (loadListener != null) {
			loadListener.onLoad();
		}
	}

	/**
	 * An upward drag can compute a negative height; it is clamped so the header never goes below
	 * 0.
	 */
	private void setHeadHeight(int height) {
		ViewGroup.LayoutParams lp = headContent.getLayoutParams();
		lp.height = Math.max(0, height);
		headContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = headContent.getLayoutParams().height;
			// Applies only while the header is on screen and either already open or being pulled
			// down, so an upward drag on an open header shrinks it before the list scrolls.
			if (!isRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// Only half the finger's travel is applied. With headHeight 120 px, the finger
				// must move more than 240 px to arm a refresh.
				height = (int) (height + deltaY / 2);
				setHeadHeight(height);
				// Keeps the header pinned at the top while it grows.
				setSelection(0);
				headTips.setText(height > headHeight ? "松开刷新" : "下拉刷新");
				// Consuming the MOVE keeps the list from also scrolling by the same motion.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!isRefreshing) {
				// A release above headHeight snaps the header to headHeight and starts a refresh.
				// A shorter pull just closes the header.
				if (headContent.getLayoutParams().height > headHeight) {
					isRefreshing = true;
					setHeadHeight(headHeight);
					headTips.setText("正在刷新...");
					headArrow.setVisibility(View.GONE);
					headProgress.setVisibility(View.VISIBLE);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else if (headContent.getLayoutParams().height > 0) {
					setHeadHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer being the last visible position means the end of the list is showing;
		// startLoad then applies its own checks.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
