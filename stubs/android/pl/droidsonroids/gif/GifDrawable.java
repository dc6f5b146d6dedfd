// Stand-in for android-gif-drawable's GifDrawable (native, not served): plays the GIF through
// android.graphics.Movie, or shows its first frame (BitmapFactory) where Movie cannot decode it.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.IOException;

public class GifDrawable extends Drawable implements Runnable {

	private Movie movie;
	private final Bitmap frame;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final int width, height;
	/**
	 * Stays false until start(), so only the first frame shows; the library's GifDrawable plays
	 * once created.
	 */
	private boolean running;
	private long start;

	/** throws IOException when the bytes are no image */
	public GifDrawable(byte[] bytes) throws IOException {
		if (bytes == null || bytes.length == 0)
			throw new IOException("no data");
		try {
			movie = Movie.decodeByteArray(bytes, 0, bytes.length);
		} catch (RuntimeException e) {
			movie = null;
		}
		if (movie != null && (movie.width() <= 0 || movie.height() <= 0))
			movie = null;
		// Non-GIF images are shown here as a still; the library throws GifIOException for them.
		frame = movie == null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
		if (movie == null && frame == null)
			throw new IOException("not a GIF image");
		width = movie != null ? movie.width() : frame.getWidth();
		height = movie != null ? movie.height() : frame.getHeight();
	}

	public void start() {
		if (running)
			return;
		running = true;
		start = SystemClock.uptimeMillis();
		invalidateSelf();
	}

	@Override
	public void run() {
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		if (frame != null) {
			canvas.drawBitmap(frame, null, b, paint);
			return;
		}
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime(running ? (int) ((SystemClock.uptimeMillis() - start) % duration) : 0);
		canvas.save();
		canvas.translate(b.left, b.top);
		canvas.scale(b.width() / (float) width, b.height() / (float) height);
		movie.draw(canvas, 0, 0, paint);
		canvas.restore();
		if (running) {
			unscheduleSelf(this);
			scheduleSelf(this, SystemClock.uptimeMillis() + 40);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
