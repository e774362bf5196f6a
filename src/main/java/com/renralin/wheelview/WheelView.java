/*
 * A custom view that draws a vertical picker from a WheelAdapter and changes the selection when
 * the user drags. onMeasure sizes it to the widest item and to visibleItems rows. onDraw paints
 * the current item and its neighbours around the centre, shifted by scrollOffset. onTouchEvent
 * adds drag distance to scrollOffset and steps currentItem by one whenever the offset passes half
 * an item height. setCurrentItem is the only place the index changes; it clamps or wraps the index
 * and notifies the listeners.
 */
package com.renralin.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * A wheel that shows visibleItems items with the current one in the middle. Dragging moves the
 * current item by one for each item height dragged.
 */
public class WheelView extends View {
	/** Item text size in pixels; each item row is twice as high. */
	public static int TEXT_SIZE = 24;
	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean isCyclic = false;
	/**
	 * Called in the order they were added.
	 */
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Y of the previous touch event, so each move adds only the new distance.
	 */
	private float lastY;
	/** Dragged distance not yet turned into an item step. */
	private float scrollOffset = 0;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * The current index is kept; callers set it again for the new items.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index past either end wraps round on a cyclic wheel and stops at the end otherwise. The
	 * changing listeners hear of every change of index.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (isCyclic) {
			// The double modulo keeps negative indexes in range: -1 with 10 items gives (-1 % 10 +
			// 10) % 10 = 9.
			index = (index % count + count) % count;
		} else {
			// Example with 10 items: 12 becomes 9 and -3 becomes 0.
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Setting the index it already has notifies no one and does not redraw.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		// At least 1 px, so the drag loops always move the offset toward zero even if TEXT_SIZE is
		// set to 0.
		return Math.max(1, TEXT_SIZE * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		float width = TEXT_SIZE * 2;
		if (adapter != null) {
			// Leaves room for getMaximumLength digit widths. ArrayWheelAdapter's -1 makes this
			// negative, so only the measured texts count.
			width = Math.max(width, paint.measureText("0") * adapter.getMaximumLength());
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				String text = adapter.getItem(i);
				if (text != null) {
					width = Math.max(width, paint.measureText(text));
				}
			}
		}
		// Adds one TEXT_SIZE of margin plus padding. Example: widest text 60 px, TEXT_SIZE 24 and
		// no padding give 84 px wide and 48 × 5 = 240 px high.
		int w = (int) width + TEXT_SIZE + getPaddingLeft() + getPaddingRight();
		int h = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps the result within what the parent allows.
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		paint.setColor(0xFFCCCCCC);
		paint.setStrokeWidth(2);
		// The two lines frame the middle row, one item height apart.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		// Offset that centres the glyphs vertically on a y value, since drawText takes a baseline.
		float baseline = -(paint.descent() + paint.ascent()) / 2;
		// One extra row on each side, so a row sliding in during a drag is already drawn: 5
		// visible items give i from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			}
			String text = adapter.getItem(index);
			// On a wheel that does not wrap, rows past either end come back null and are left
			// blank.
			if (text == null) {
				continue;
			}
			paint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
			// Each row sits i item heights from the centre, plus the drag offset.
			canvas.drawText(text, centerX, centerY + i * itemHeight + scrollOffset + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		int itemHeight = getItemHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Stops parent views from taking over the vertical drag once it has started here.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings the earlier items to the middle.
			while (scrollOffset > itemHeight / 2f) {
				// At the first item of a wheel that does not wrap, the offset is held at half an
				// item, so further dragging has no effect.
				if (!isCyclic && currentItem == 0) {
					scrollOffset = itemHeight / 2f;
					break;
				}
				setCurrentItem(currentItem - 1);
				// Subtracting a full item keeps the remainder: offset 30 with height 48 steps up
				// once and leaves -18, so the new middle row is drawn a little above centre.
				scrollOffset -= itemHeight;
			}
			while (scrollOffset < -itemHeight / 2f) {
				if (!isCyclic && currentItem >= adapter.getItemsCount() - 1) {
					scrollOffset = -itemHeight / 2f;
					break;
				}
				setCurrentItem(currentItem + 1);
				scrollOffset += itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release any partial offset is dropped, snapping the current item back to the
			// centre.
			scrollOffset = 0;
			invalidate();
			break;
		}
		// Always consumes the event, even with no items, so the parent never receives this
		// gesture.
		return true;
	}
}
