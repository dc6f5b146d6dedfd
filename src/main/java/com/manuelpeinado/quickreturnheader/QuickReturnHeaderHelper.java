/*
 * Watches scrolling of a grid with header support and tells a registered observer when the grid's
 * head view has scrolled away or come back. Callers build it with the grid and a header view, then
 * call createView once the header is measured; that captures the header's layout params and height
 * and builds a ListViewScrollObserver whose up/down callback drives onNewScroll, exposed through
 * getListViewScrollObserver. Header movement works by animating the header's RelativeLayout top
 * margin between zero and minus its height.
 */
package com.manuelpeinado.quickreturnheader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class QuickReturnHeaderHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    protected static final String TAG = "QuickReturnHeaderHelper";
    private static final long ANIMATION_DURATION = 400;

    private Context context;
    private ViewGroup mContentContainer;
    private View realHeader;
    GridViewWithHeaderAndFooter listView;

    private Animation animation;
    private int headerHeight;
    private boolean waitingForExactHeaderHeight = true;
    private boolean snapped = true;

    private RelativeLayout.LayoutParams realHeaderLayoutParams;
    private int lastTop;
    /**
     * Top margin currently applied to the header: 0 means fully in place, -headerHeight means
     * fully pulled up.
     */
    private int headerTop;
    private boolean scrollingUp;
    private OnSnappedChangeListener onSnappedChangeListener;

    ListViewScrollObserver observer;

    private GridViewHeadViewChangeObserver gridViewHeadViewChangeObserver;
    /**
     * Becomes true once the grid's first visible position leaves 0 and is cleared on return to 0,
     * so the "shown again" report fires once per return to the top.
     */
    boolean headViewStatusChange = false;

    public QuickReturnHeaderHelper(Context context, final GridViewWithHeaderAndFooter listView, View realHeader) {
        this.context = context;
        this.listView = listView;
        this.realHeader = realHeader;
    }

    public void createView() {
        // The cast requires the header to sit in a RelativeLayout; the height read here is 0 if
        // the header has not been measured yet.
        realHeaderLayoutParams = (RelativeLayout.LayoutParams) realHeader.getLayoutParams();
        headerHeight = realHeader.getMeasuredHeight();
        createListView();

    }

    public void setOnSnappedChangeListener(OnSnappedChangeListener onSnapListener) {
        this.onSnappedChangeListener = onSnapListener;
    }

    /**
     * Returns null until createView has run.
     */
    public ListViewScrollObserver getListViewScrollObserver() {
        return observer;
    }

    private void createListView() {
        observer = new ListViewScrollObserver();
        observer.setOnScrollUpAndDownListener(new ListViewScrollObserver.OnListViewScrollListener() {

            @Override
            public void onScrollUpDownChanged(int delta, int scrollPosition, boolean exact) {
                onNewScroll(delta);
            }

            @Override
            public void onScrollIdle() {
            }
        });
    }

    private void onScrollIdle() {
        headerHeight = realHeader.getMeasuredHeight();
        if (!snapped) {
            if (headerTop > 0 || headerTop <= -headerHeight) {
                return;

            } else {
                if (scrollingUp) {
                    hideHeader();
                } else {
                    showHeader();
                }
            }
        }
    }

    private void showHeader() {

        animateHeader(headerTop, 0);
    }

    private void hideHeader() {
        animateHeader(headerTop, -headerHeight);
    }

    private void animateHeader(final float startTop, final float endTop) {
        cancelAnimation();
        final float deltaTop = endTop - startTop;
        animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Moves the margin linearly from startTop to endTop as interpolatedTime goes from
                // 0 to 1, re-setting the params each frame so the layout follows.
                headerTop = (int) (startTop + deltaTop * interpolatedTime);
                realHeaderLayoutParams.topMargin = headerTop;
                realHeader.setLayoutParams(realHeaderLayoutParams);
            }
        };
        // Duration scales with the share of the header height travelled: from headerTop -50 with
        // height 100, showing gives deltaTop 50 and 400 * 0.5 = 200 ms; hiding gives -200, hence
        // the abs.
        long duration = (long) (ANIMATION_DURATION * (deltaTop / headerHeight));
        animation.setDuration(Math.abs(duration));
        realHeader.startAnimation(animation);
    }

    private void cancelAnimation() {
        if (animation != null) {
            realHeader.clearAnimation();
            animation = null;
        }
    }

    // Reports to the observer whether the grid's header has scrolled out of view
    private void onNewScroll(int delta) {
        // Stops any running header animation so it does not fight the new scroll.
        cancelAnimation();
        if (listView.getFirstVisiblePosition() != 0) {
            headViewStatusChange = true;
        }
        if (headViewStatusChange) {
            // Position 1 reports nothing; for example positions 0, 3, 1, 0 report hidden at 3 and
            // shown at the final 0. The observer must be set before scrolling starts, as it is
            // called without a null check.
            if (listView.getFirstVisiblePosition() >= 2) {
                gridViewHeadViewChangeObserver.headViewAlrHide(true);
            } else if (listView.getFirstVisiblePosition() == 0) {
                gridViewHeadViewChangeObserver.headViewAlrHide(false);
                headViewStatusChange = false;
            }

        }
    }

    public void setGridViewHeadViewChangeObserver(GridViewHeadViewChangeObserver gridViewHeadViewChangeObserver) {
        this.gridViewHeadViewChangeObserver = gridViewHeadViewChangeObserver;
    }

    private void snap(boolean newValue) {
        // Only a real change of value reaches the listener.
        if (snapped != newValue) {
            snapped = newValue;
            if (onSnappedChangeListener != null) {
                onSnappedChangeListener.onSnappedChange(snapped);
            }
        }
    }

    public static interface OnSnappedChangeListener {
        void onSnappedChange(boolean snapped);
    }

    @Override
    public void onGlobalLayout() {
    }

    public static interface GridViewHeadViewChangeObserver {
        void headViewAlrHide(boolean ifHide);
    }

}
