// Stand-in for GifView (com.ant.liao, not served): a view that plays an android.graphics.Movie.
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an android.graphics.Movie scaled to fit inside the padding and centred. It loops by uptime
 * modulo the duration, or 1000 ms when none is reported, and redraws every 40 ms while visible.
 */
public class GifView extends View {

	private Movie movie;
	private long start;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie draws in software only
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/** the movie to play; null shows nothing */
	public void setMovie(Movie movie) {
		this.movie = movie;
		start = SystemClock.uptimeMillis();
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = movie != null ? movie.width() : 0;
		int h = movie != null ? movie.height() : 0;
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0)
			return;
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((SystemClock.uptimeMillis() - start) % duration));
		float sx = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) movie.width();
		float sy = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) movie.height();
		float s = Math.min(sx, sy);
		canvas.save();
		canvas.translate(getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - movie.width() * s) / 2,
				getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - movie.height() * s) / 2);
		canvas.scale(s, s);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (getVisibility() == VISIBLE)
			postInvalidateDelayed(40);
	}
}
