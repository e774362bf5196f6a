/*
 * Moves and scales the view itself through its translation and scale properties, leaving its
 * drawable and layout untouched. handleTouch keeps the drag start point and the pinch's starting
 * spacing and scale across events. moved records whether the gesture did anything and decides the
 * result returned at UP. Drags are bounded only once setmActivity has supplied the screen size.
 */
package com.renralin.fooddb;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * ImageView that one finger drags and two fingers pinch to scale (0.5 to 4 times). onTouchEvent
 * returns whether the touch was used: a plain tap is not, so the caller can close on it.
 */
public class DragImageView extends ImageView {
	private static final float MIN_SCALE = 0.5f;
	private static final float MAX_SCALE = 4f;

	private Activity mActivity;
	private int screenWidth, screenHeight;
	private float lastX, lastY;
	/**
	 * Finger spacing and view scale when the second finger went down. A pinch always scales from
	 * these rather than from the previous MOVE, so rounding does not build up.
	 */
	private float startDistance, startScale;
	/** Whether the current gesture has dragged or scaled the image. */
	private boolean moved;
	/**
	 * The last event received, with its time and action, used to recognise the same event
	 * delivered a second time.
	 */
	private MotionEvent lastEvent;
	private long lastEventTime;
	private int lastAction;
	private boolean lastResult;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The activity's screen size bounds how far the image can be dragged.
	 */
	public void setmActivity(Activity activity) {
		mActivity = activity;
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch listener may pass an event here before the view gets it itself; the second
		// delivery gets the same answer without moving the image twice.
		if (event == lastEvent && event.getEventTime() == lastEventTime && event.getAction() == lastAction) {
			return lastResult;
		}
		lastEvent = event;
		lastEventTime = event.getEventTime();
		lastAction = event.getAction();
		lastResult = handleTouch(event);
		return lastResult;
	}

	private boolean handleTouch(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getRawX();
			lastY = event.getRawY();
			// A new gesture starts unmoved, so a tap without a drag returns false at UP.
			moved = false;
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = spacing(event);
			startScale = getScaleX();
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			if (event.getPointerCount() == 2) {
				// When one of two fingers lifts, the drag restarts from the finger that stays, so
				// the image does not jump toward where the lifted finger was.
				int rest = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getRawX(rest);
				lastY = event.getRawY(rest);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				// Pinches whose fingers landed 10 px apart or less do not scale, which also avoids
				// dividing by a spacing of zero.
				if (startDistance > 10) {
					// Example: fingers 200 px apart at scale 1 spread to 300 px, giving scale 1.5.
					// The clamp keeps every result within 0.5 to 4.
					float scale = startScale * spacing(event) / startDistance;
					scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
					setScaleX(scale);
					setScaleY(scale);
					moved = true;
				}
			} else {
				float dx = event.getRawX() - lastX;
				float dy = event.getRawY() - lastY;
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				// Movement within the touch slop is ignored until a drag has begun, so a slightly
				// shaky tap stays a tap. Once the image has moved, every MOVE follows the finger.
				if (moved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
					setTranslationX(bound(getTranslationX() + dx, screenWidth));
					setTranslationY(bound(getTranslationY() + dy, screenHeight));
					// The start point advances only when the image moves, so small steps under the
					// slop add up until they pass it.
					lastX = event.getRawX();
					lastY = event.getRawY();
					moved = true;
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			// Returning false for an unmoved gesture leaves the tap to the caller.
			return moved;
		default:
			return true;
		}
	}

	/**
	 * Distance between the first two fingers on the screen.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// getX is in the view's own coordinates, which shrink as the view scales up, so
		// multiplying by the scale gives screen pixels. At scale 2, a 100 px local gap is 200 px
		// on screen.
		return (float) Math.sqrt(x * x + y * y) * getScaleX();
	}

	/**
	 * Keeps the image's centre on the screen; no bound before setmActivity.
	 */
	private float bound(float translation, int screenSize) {
		if (screenSize == 0) {
			return translation;
		}
		// Example: on a 1080 px wide screen, the horizontal translation stays within -540 to 540
		// px.
		float limit = screenSize / 2f;
		return Math.max(-limit, Math.min(limit, translation));
	}
}
