// Stand-in for PhotoView (uk.co.senab.photoview, an AAR not served): an ImageView that zooms
// with a pinch or a double tap and pans while zoomed; setScaleType resets the zoom.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	/**
	 * PhotoView's default maximum is 3, and its double tap steps to 1.75, then 3, then back to 1.
	 */
	private static final float MAX_ZOOM = 4f, DOUBLE_TAP_ZOOM = 2.5f;
	private ScaleType baseType;
	private float zoom = 1f;
	private final Matrix matrix = new Matrix();
	private ScaleGestureDetector scaler;
	private GestureDetector gestures;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseType = getScaleType();
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (zoom > 1f)
					resetZoom();
				else
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (zoom <= 1f)
					return false;
				// Unbounded here; PhotoView keeps the zoomed image's edges against the view's.
				matrix.postTranslate(-dx, -dy);
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setScaleType(ScaleType type) {
		baseType = type;
		zoom = 1f;
		super.setScaleType(type);
	}

	private void zoomBy(float factor, float x, float y) {
		if (getDrawable() == null)
			return;
		if (zoom == 1f) {
			matrix.set(getImageMatrix());
			super.setScaleType(ScaleType.MATRIX);
		}
		factor = Math.max(1f / zoom, Math.min(factor, MAX_ZOOM / zoom));
		zoom *= factor;
		if (zoom <= 1.01f) {
			resetZoom();
			return;
		}
		matrix.postScale(factor, factor, x, y);
		setImageMatrix(matrix);
	}

	private void resetZoom() {
		zoom = 1f;
		super.setScaleType(baseType);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaler.onTouchEvent(event);
		gestures.onTouchEvent(event);
		// while zoomed the pager must not take the drag
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(zoom > 1f || event.getPointerCount() > 1);
		super.onTouchEvent(event);
		return true;
	}
}
