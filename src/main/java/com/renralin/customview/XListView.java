/*
 * Extends MultiColumnListView with a pull-down header and a load-more footer, both reported to one
 * IXListViewListener. A pull at the top grows the header's content view. A release past
 * mHeaderHeight sets mPullRefreshing and calls onRefresh, and the caller ends it with stopRefresh.
 * Loading more starts from the footer or the scroll listener and sets mPullLoading; stopLoadMore
 * ends it and nodate marks the end of the data. The footer stays hidden until
 * setPullLoadEnable(true).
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pla.lib.MultiColumnListView;
import com.ralvevik.R;

/**
 * Pull-to-refresh list. Position 0 is the refresh header, so data rows start at position 1. The
 * footer loads more when it is clicked or when the list stops scrolling at its end.
 */
public class XListView extends MultiColumnListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeaderContent;
	private TextView mHeaderHint, mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/** Pull distance that starts a refresh, and the header's height while refreshing. */
	private int mHeaderHeight;
	/**
	 * -1 means no gesture is in progress. A MOVE without a prior DOWN starts from its own
	 * position, so its first delta is 0.
	 */
	private float mLastY = -1;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	/**
	 * Changed only through setPullLoadEnable, which also shows or hides the footer. The scroll
	 * trigger checks it.
	 */
	private boolean mPullLoadEnable = false;
	/**
	 * Set by nodate. It stops both the footer tap and the scroll trigger until stopRefresh or
	 * stopLoadMore clears it.
	 */
	private boolean mNoMore = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// The layout's fixed header height is the trigger distance. Zero or a negative
		// wrap_content or match_parent value falls back to 60dp, e.g. 90 px at density 1.5.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		if (mHeaderHeight <= 0) {
			mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		}
		// Collapsed before it is added, so the header takes no room until pulled.
		setHeaderHeight(0);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		// A tap counts only when no load is running and more rows may exist; unlike the scroll
		// trigger, it does not check mPullRefreshing.
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mPullLoading && !mNoMore) {
					startLoadMore();
				}
			}
		});
		// Added after the header and any rows, so the footer is always the last position.
		addFooterView(footer, null, false);
		// Starts hidden, and a scroll to the end loads nothing until setPullLoadEnable(true).
		setPullLoadEnable(false);
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Enabling resets the hint and hides the spinner; disabling only hides the footer and
		// leaves its text as it was.
		if (enable) {
			setFooterNormal();
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderHeight(0);
		mHeaderHint.setText("下拉刷新");
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		// A refresh starts the list over, so more rows may follow again.
		mNoMore = false;
		// While a load is still running, its footer text is left alone; stopLoadMore resets it
		// later.
		if (!mPullLoading) {
			setFooterNormal();
		}
	}

	/**
	 * This also clears mNoMore. When the last page has arrived, call nodate after this call, not
	 * before, or the end mark is lost.
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		mNoMore = false;
		setFooterNormal();
	}

	/**
	 * Shows that there are no more rows; the footer no longer loads.
	 */
	public void nodate() {
		mNoMore = true;
		mFooterHint.setText("没有更多了");
	}

	/**
	 * Shows that loading more failed; clicking the footer tries again.
	 */
	public void moreDataNONet() {
		mFooterHint.setText("网络异常，点击重试");
	}

	private void setFooterNormal() {
		mFooterProgress.setVisibility(View.INVISIBLE);
		mFooterHint.setText("查看更多");
	}

	/**
	 * Negative heights from an upward drag are clamped to 0.
	 */
	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Set before the listener runs, so further taps or scroll stops during the request are
		// ignored.
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderContent.getLayoutParams().height;
			// Applies only while the header is on screen and either open or being pulled down, so
			// an upward drag on an open header shrinks it first.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// Half the finger's travel is applied. With mHeaderHeight 120 px, a refresh arms
				// after more than 240 px of pull.
				height = (int) (height + deltaY / 2);
				setHeaderHeight(height);
				// Keeps the header pinned at the top while it grows.
				setSelection(0);
				mHeaderHint.setText(height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
				// Consuming the MOVE stops the list from scrolling by the same motion.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mPullRefreshing) {
				// A release above mHeaderHeight holds the header at that height and starts a
				// refresh. A shorter pull just closes the header.
				if (mHeaderContent.getLayoutParams().height > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mHeaderHeight);
					mHeaderHint.setText("正在加载...");
					mHeaderArrow.setVisibility(View.INVISIBLE);
					mHeaderProgress.setVisibility(View.VISIBLE);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else if (mHeaderContent.getLayoutParams().height > 0) {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount counts the header and the footer, so more than 2 means there are rows.
		if (scrollState == SCROLL_STATE_IDLE && mPullLoadEnable && !mPullLoading && !mNoMore && !mPullRefreshing
				&& getCount() > 2 && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
