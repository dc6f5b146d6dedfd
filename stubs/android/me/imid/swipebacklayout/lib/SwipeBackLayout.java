// Stand-in for SwipeBackLayout (the app's fork, not served): wraps the activity's content; a drag
// from the tracked edge slides the content away and finishes the activity past a third of the width.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

	public static final int EDGE_LEFT = 1;
	private static final float FINISH_FRACTION = 0.3f;

	private Activity activity;
	private View content;
	/** edge shadow that moves with the content (SwipeBackActivity's upView) */
	private View shadow;
	private int edges = EDGE_LEFT;
	private int scrimColor = 0x99000000;
	private final int edgeSize, touchSlop, minFlingVelocity;
	private boolean tracking, dragging;
	private float downX, downY;
	private VelocityTracker velocity;

	public SwipeBackLayout(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		edgeSize = (int) (20 * density + 0.5f);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		minFlingVelocity = (int) (400 * density);
		setWillNotDraw(false);
	}

	/** colour laid over the uncovered area, faded as the page slides out */
	public void setScrimColor(int color) {
		scrimColor = color;
		invalidate();
	}

	/** EDGE_LEFT turns the swipe on, 0 turns it off */
	public void setEdgeTrackingEnabled(int edgeFlags) {
		edges = edgeFlags;
	}

	/** moves the activity's content into this layout; with withShadow returns the edge shadow view */
	public View attachToActivity(Activity activity, boolean withShadow) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (withShadow) {
			shadow = new View(activity);
			shadow.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] { 0x00000000, 0x33000000 }));
			addView(shadow, 0, new LayoutParams(edgeSize / 2, LayoutParams.MATCH_PARENT));
		}
		decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return shadow;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (shadow != null)
			shadow.layout(-shadow.getMeasuredWidth(), 0, 0, b - t);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (content == null || (edges & EDGE_LEFT) == 0)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			tracking = downX < edgeSize;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX, dy = ev.getY() - downY;
			if (tracking && dx > touchSlop && dx > Math.abs(dy)) {
				dragging = true;
				downX = ev.getX();
			}
			break;
		default:
			tracking = false;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking)
			return false;
		if (velocity == null)
			velocity = VelocityTracker.obtain();
		velocity.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!dragging && ev.getX() - downX > touchSlop) {
				dragging = true;
				downX = ev.getX();
			}
			if (dragging)
				setOffset(Math.max(0, ev.getX() - downX));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocity.computeCurrentVelocity(1000);
			float vx = velocity.getXVelocity();
			velocity.recycle();
			velocity = null;
			boolean finish = dragging && ev.getActionMasked() == MotionEvent.ACTION_UP
					&& (content.getTranslationX() > getWidth() * FINISH_FRACTION || vx > minFlingVelocity);
			settle(finish);
			tracking = dragging = false;
			break;
		}
		return true;
	}

	private void setOffset(float x) {
		content.setTranslationX(x);
		if (shadow != null)
			shadow.setTranslationX(x);
		invalidate();
	}

	private void settle(final boolean finish) {
		final float from = content.getTranslationX(), to = finish ? getWidth() : 0;
		final long start = System.currentTimeMillis();
		post(new Runnable() {
			public void run() {
				float f = Math.min(1f, (System.currentTimeMillis() - start) / 200f);
				setOffset(from + (to - from) * f);
				if (f < 1f) {
					postOnAnimation(this);
				} else if (finish && activity != null) {
					activity.finish();
					activity.overridePendingTransition(0, 0);
				}
			}
		});
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float x = content == null ? 0 : content.getTranslationX();
		int alpha = scrimColor >>> 24;
		if (x > 0 && alpha > 0) {
			alpha = (int) (alpha * (1 - x / getWidth()));
			canvas.save();
			canvas.clipRect(0, 0, x, getHeight());
			canvas.drawColor(alpha << 24 | (scrimColor & 0xffffff));
			canvas.restore();
		}
	}
}
