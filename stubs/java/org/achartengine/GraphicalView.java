/* Stand-in for achartengine's GraphicalView: a plain View that draws the pie chart of a
 * CategorySeries, each slice in the colour of the renderer at the same index, with its category
 * as a label beside it. */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Touch, pan, zoom and point lookup are absent here; achartengine's GraphicalView handles touches
 * per the renderer's settings.
 */
public class GraphicalView extends View {
	private final CategorySeries mDataset;
	private final DefaultRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public GraphicalView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
	}

	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (mRenderer.isApplyBackgroundColor()) {
			canvas.drawColor(mRenderer.getBackgroundColor());
		}
		int count = mDataset.getItemCount();
		int colors = mRenderer.getSeriesRendererCount();
		double total = 0;
		for (int i = 0; i < count; i++) {
			total += mDataset.getValue(i);
		}
		if (count == 0 || colors == 0 || total <= 0) {
			return;
		}
		float cx = width / 2f;
		float cy = height / 2f;
		float radius = Math.min(width, height) * 0.35f * mRenderer.getScale();
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		mPaint.setTextSize(mRenderer.getLabelsTextSize());
		float angle = mRenderer.getStartAngle();
		for (int i = 0; i < count; i++) {
			float sweep = (float) (mDataset.getValue(i) / total * 360);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mRenderer.getSeriesRendererAt(i % colors).getColor());
			canvas.drawArc(mOval, angle, sweep, true, mPaint);

			// The label sits just outside the slice's middle, on the side the slice points to.
			double middle = Math.toRadians(angle + sweep / 2);
			float lx = cx + (float) Math.cos(middle) * (radius + 10);
			float ly = cy + (float) Math.sin(middle) * (radius + 10);
			mPaint.setColor(mRenderer.getLabelsColor());
			mPaint.setTextAlign(Math.cos(middle) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
			canvas.drawText(mDataset.getCategory(i), lx, ly + mPaint.getTextSize() / 3, mPaint);
			angle += sweep;
		}
	}
}
