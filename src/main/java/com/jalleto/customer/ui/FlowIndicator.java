/*
 * Draws a row of page dots centred in the view. The selected dot is filled in the accent colour;
 * the rest are grey, either filled or, after setDrawHuan, drawn as rings. Radius (3 dp) and gap (8
 * dp) are fixed at construction. setCount requests a relayout because the width depends on the
 * count, while a selection change only redraws.
 */
package com.jalleto.customer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页码圆点指示器：setCount 设置点数，setSeletion 设置当前点，setDrawHuan 把未选中的点画成圆环。
 */
public class FlowIndicator extends View {
	private int count, seleted;
	private boolean drawHuan;
	private final float radius, space;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 3 * density;
		space = 8 * density;
	}

	public void setCount(int count) {
		this.count = count;
		// A selection left out of range by the new count falls back to the first dot.
		if (seleted >= count) {
			seleted = 0;
		}
		requestLayout();
		invalidate();
	}

	public void setSeletion(int index) {
		seleted = index;
		invalidate();
	}

	/** 未选中的点画成圆环 */
	public void setDrawHuan() {
		drawHuan = true;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is count diameters plus count−1 gaps, then padding and 2 px of slack. For
		// example, at density 2 with 3 dots: 3·12 + 2·16 = 68 px before padding.
		int w = (int) (count * 2 * radius + Math.max(0, count - 1) * space) + getPaddingLeft() + getPaddingRight() + 2;
		int h = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 2;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (count <= 0) {
			return;
		}
		float total = count * 2 * radius + (count - 1) * space;
		// Starting from the first dot's centre keeps the block centred, whatever width the parent
		// gave the view.
		float x = (getWidth() - total) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			boolean sele = i == seleted;
			paint.setColor(sele ? 0xffef485a : 0xffdddddd);
			paint.setStyle(!sele && drawHuan ? Paint.Style.STROKE : Paint.Style.FILL);
			paint.setStrokeWidth(radius / 3);
			// A ring's radius shrinks by a sixth so that its stroke, a third of the radius wide,
			// ends exactly at the filled dot's outer edge: r − r/6 + r/6 = r.
			canvas.drawCircle(x, y, sele || !drawHuan ? radius : radius - radius / 6, paint);
			x += 2 * radius + space;
		}
	}
}
