// Stand-in for FlakeView (com.polites.android, not served): bitmaps ("droid") falling and turning
// over the view while it is attached; no bitmap, nothing drawn.
package com.polites.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import java.util.Random;

public class FlakeView extends View {

	private static final int COUNT = 16;
	/** the flake image, set before the view is attached */
	public Bitmap droid;
	private final float[][] flakes = new float[COUNT][]; // x, y, speed (px/s), angle, turn (deg/s), scale
	private final Random random = new Random();
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private long last;

	public FlakeView(Context context) {
		super(context);
	}

	private float[] newFlake(boolean above) {
		float scale = 0.4f + random.nextFloat() * 0.6f;
		float y = above ? -droid.getHeight() * scale : random.nextFloat() * getHeight();
		return new float[] { random.nextFloat() * getWidth(), y, 80 + random.nextFloat() * 220,
				random.nextFloat() * 360, random.nextFloat() * 180 - 90, scale };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (droid == null || getWidth() == 0 || getHeight() == 0)
			return;
		long now = SystemClock.uptimeMillis();
		float dt = last == 0 ? 0 : Math.min(now - last, 100) / 1000f;
		last = now;
		for (int i = 0; i < COUNT; i++) {
			float[] f = flakes[i];
			if (f == null)
				f = flakes[i] = newFlake(false);
			f[1] += f[2] * dt;
			f[3] += f[4] * dt;
			if (f[1] > getHeight())
				f = flakes[i] = newFlake(true);
			matrix.setTranslate(-droid.getWidth() / 2f, -droid.getHeight() / 2f);
			matrix.postScale(f[5], f[5]);
			matrix.postRotate(f[3]);
			matrix.postTranslate(f[0], f[1]);
			canvas.drawBitmap(droid, matrix, paint);
		}
		postInvalidateOnAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		last = 0;
	}
}
