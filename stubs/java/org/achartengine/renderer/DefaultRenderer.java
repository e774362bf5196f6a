/* Stand-in for achartengine's DefaultRenderer: holds the pie chart's settings and the slices'
 * renderers. The pie view reads the background, label, scale and start-angle settings; the other
 * setters have no effect. */
package org.achartengine.renderer;

import java.util.ArrayList;

import android.graphics.Color;

public class DefaultRenderer {
	private final ArrayList<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
	private boolean mApplyBackgroundColor;
	private int mBackgroundColor = Color.BLACK;
	private float mLabelsTextSize = 10;
	private int mLabelsColor = Color.LTGRAY;
	private float mScale = 1;
	private float mStartAngle;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public void removeSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.remove(renderer);
	}

	/** A copy, so callers may remove renderers while walking it. */
	public SimpleSeriesRenderer[] getSeriesRenderers() {
		return mRenderers.toArray(new SimpleSeriesRenderer[0]);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLabelsTextSize(float textSize) {
		mLabelsTextSize = textSize;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	/**
	 * This setter and the seven after it have empty bodies in this stub, so each flag is dropped
	 * and cannot be read back. achartengine's DefaultRenderer stores these flags so that its
	 * charts can read them.
	 */
	public void setShowAxes(boolean showAxes) {
	}

	public void setFitLegend(boolean fit) {
	}

	public void setInScroll(boolean inScroll) {
	}

	public void setPanEnabled(boolean enabled) {
	}

	public void setShowCustomTextGrid(boolean showGrid) {
	}

	public void setShowLegend(boolean showLegend) {
	}

	public void setShowGrid(boolean showGrid) {
	}

	public void setClickEnabled(boolean enabled) {
	}

	public float getScale() {
		return mScale;
	}

	public void setScale(float scale) {
		mScale = scale;
	}

	public float getStartAngle() {
		return mStartAngle;
	}

	public void setStartAngle(float startAngle) {
		mStartAngle = startAngle;
	}
}
