/*
 * Keeps keywords and their signs in two parallel lists that feedKeyword and rubKeywords always
 * change together, so one index picks a matching pair. go2Show shuffles a list of indices rather
 * than the lists themselves. The queue therefore keeps its order between calls, and each call can
 * show a different subset.
 */
package com.renralin.fooddb;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Tag cloud. Keywords are queued with their fat sign, which picks the tag colour (1 green, 2
 * orange, 3 red, others grey). go2Show lays out up to MAX_SHOW of them, picked at random, as
 * TextViews at scattered places: 1 flies them in from outside the view, 2 flies them out from its
 * centre. A tag click goes to the item click listener with the TextView as the view.
 */
public class CloudTagManager extends FrameLayout {
	public static final int MAX_SHOW = 6;

	private List<String> keywords = new ArrayList<String>();
	private List<Integer> signs = new ArrayList<Integer>();
	/**
	 * Length of each tag's animation in milliseconds. setDuration affects only tags shown after it
	 * is called.
	 */
	private long duration = 800;
	private View.OnClickListener itemClickListener;
	private Random random = new Random();

	public CloudTagManager(Context context) {
		super(context);
	}

	public CloudTagManager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CloudTagManager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Queues a keyword with its fat sign; a null keyword is skipped.
	 */
	public void feedKeyword(String keyword, int fatSign) {
		if (keyword == null) {
			return;
		}
		keywords.add(keyword);
		signs.add(fatSign);
	}

	public void rubKeywords() {
		keywords.clear();
		signs.clear();
	}

	/**
	 * Replaces the shown tags with the queued keywords. Does nothing before the view has a size.
	 */
	public void go2Show(int animType) {
		int width = getWidth();
		int height = getHeight();
		// Width and height are 0 until the first layout pass, so an early call shows nothing, and
		// it also leaves any old tags in place.
		if (width == 0 || height == 0) {
			return;
		}
		// Old tags are removed even when the queue is empty, which leaves the view blank.
		removeAllViews();
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < keywords.size(); i++) {
			order.add(i);
		}
		Collections.shuffle(order, random);
		// With 9 queued keywords, 6 random ones show; with 4 queued, all 4 show in shuffled order.
		int count = Math.min(MAX_SHOW, order.size());
		if (count == 0) {
			return;
		}
		// One row each, so tags never overlap; each gets a random place along its row.
		int rowHeight = height / count;
		// Example: height 600 and 4 tags give rows of 150 px, so the third tag's row starts at y =
		// 300.
		for (int i = 0; i < count; i++) {
			int index = order.get(i);
			TextView tag = new TextView(getContext());
			tag.setText(keywords.get(index));
			tag.setTextColor(getSignColor(signs.get(index)));
			// nextInt(7) yields 0 to 6, so the text size is 14 to 20 sp.
			tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(7));
			tag.setSingleLine(true);
			tag.setOnClickListener(itemClickListener);
			// Measured unconstrained before layout, so its size can be used to place it inside the
			// view.
			tag.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			// The random left edge keeps the tag within the width. When the tag is as wide as the
			// view or wider, the bound becomes 1 and x is 0.
			int x = random.nextInt(Math.max(1, width - tag.getMeasuredWidth()));
			// Centres the tag in its row: a 40 px tag in a 150 px row sits 55 px down. A tag
			// taller than its row starts at the row's top.
			int y = i * rowHeight + Math.max(0, rowHeight - tag.getMeasuredHeight()) / 2;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.leftMargin = x;
			lp.topMargin = y;
			addView(tag, lp);

			float fromX, fromY;
			if (animType == 1) {
				// Type 1 starts each tag half the view's size away, toward the nearer sides. In an
				// 800 by 600 view, a tag in the upper left starts 400 px to the left and 300 px
				// up, then slides into place.
				fromX = (x < width / 2 ? -width : width) / 2f;
				fromY = (y < height / 2 ? -height : height) / 2f;
			} else {
				// Other types start the tag with its centre on the view's centre. Example: a 100
				// by 40 tag placed at (50, 100) in an 800 by 600 view starts offset by (300, 180).
				fromX = width / 2f - x - tag.getMeasuredWidth() / 2f;
				fromY = height / 2f - y - tag.getMeasuredHeight() / 2f;
			}
			// true makes the slide and the fade share one interpolator, so they progress in step.
			AnimationSet anim = new AnimationSet(true);
			anim.addAnimation(new TranslateAnimation(fromX, 0, fromY, 0));
			anim.addAnimation(new AlphaAnimation(0, 1));
			anim.setDuration(duration);
			tag.startAnimation(anim);
		}
	}

	private int getSignColor(int fatSign) {
		switch (fatSign) {
		case 1:
			return Color.rgb(0x33, 0x99, 0x33);
		case 2:
			return Color.rgb(0xFF, 0x99, 0x00);
		case 3:
			return Color.rgb(0xDD, 0x33, 0x33);
		default:
			return Color.GRAY;
		}
	}
}
