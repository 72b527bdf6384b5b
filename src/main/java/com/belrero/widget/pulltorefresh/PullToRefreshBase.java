package com.belrero.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout holding a scrolling view that reloads when pulled down at its top and
 * loads more when pulled up at its bottom. The pull is read from the touch events: once the
 * finger moves past the touch slop with the view at its top (down) or bottom (up), the events
 * are taken from the view and the subclass shows the pull; releasing after at least
 * refreshDistance starts the refresh and calls the listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** BOTH: pulling down reloads and pulling up loads more. It is the only mode the app uses. */
    public static enum Mode {
        BOTH
    }

    public static interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /** count is the number of rows the list holds when it was pulled up. */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView, int count);
    }

    /** The pull shown is half the distance the finger moved. */
    private static final float FRICTION = 2.0f;
    /**
     * Converted to pixels in the constructor: at density 2.0 this is 100 px.
     */
    private static final int REFRESH_DISTANCE_DP = 50;

    /** Pull (in pixels) that starts a refresh on release; also the height of the refreshing row. */
    protected final int refreshDistance;
    private final int touchSlop;
    private T refreshableView;
    private Mode mode = Mode.BOTH;
    private OnRefreshListener2<T> onRefreshListener;
    private boolean refreshing;
    private boolean beingDragged;
    private boolean pullingDown;
    private float startY;
    /**
     * The shown pull in pixels, already divided by FRICTION; it is reset to 0 when a drag starts
     * and ends.
     */
    private int pullDistance;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Moves within the system touch slop stay with the child, so taps and small jitters never
        // start a pull.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density);
    }

    /** Called once by the subclass's constructor with the view it wraps. */
    protected void setRefreshableView(T view) {
        refreshableView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    /**
     * Shows the refreshing state for a load the caller starts itself; the listener is not called.
     * While a refresh is already showing (e.g. the one a pull started) it does nothing.
     */
    public void setRefreshing() {
        // The guard keeps a second call from showing the refreshing state again over a running
        // one.
        if (!refreshing) {
            refreshing = true;
            onRefreshing(true);
        }
    }

    /** Ends the refreshing state; a new pull can start. */
    public void onRefreshComplete() {
        refreshing = false;
        // onReset runs even when nothing was refreshing, so calling this twice is harmless.
        onReset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts fresh; a drag flag left from an earlier gesture is cleared
                // here.
                startY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    checkPullStart(event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        // Returning true once a pull starts sends ACTION_CANCEL to the child and routes the rest
        // of the gesture to onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                // Claiming DOWN keeps the gesture coming here when no child took it, such as a
                // touch on empty space.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    // A gesture that arrived here without being intercepted still has to pass the
                    // slop and edge checks.
                    checkPullStart(event.getY());
                }
                if (beingDragged) {
                    float moved = event.getY() - startY;
                    // Example: the finger 130 px past startY gives a pull of 65. Moving back past
                    // startY clamps it to 0 and does not reverse the direction.
                    pullDistance = (int) (Math.max(0, pullingDown ? moved : -moved) / FRICTION);
                    onPull(pullingDown, pullDistance, pullDistance >= refreshDistance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // A CANCEL never refreshes, however far the pull went.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && pullDistance >= refreshDistance) {
                        startRefreshing();
                    } else {
                        onReset();
                    }
                    pullDistance = 0;
                }
                return true;
        }
        return false;
    }

    private void checkPullStart(float y) {
        // No new pull can start while a refresh shows; onRefreshComplete must end it first.
        if (refreshing || mode != Mode.BOTH) {
            return;
        }
        float moved = y - startY;
        // Down is tried first: more than touchSlop downward with the view at its top, or more than
        // touchSlop upward with it at its bottom.
        if (moved > touchSlop && isReadyForPullDown()) {
            beingDragged = true;
            pullingDown = true;
        } else if (moved < -touchSlop && isReadyForPullUp()) {
            beingDragged = true;
            pullingDown = false;
        }
        if (beingDragged) {
            // The pull is measured from where it started, not from DOWN, so the slop distance is
            // not shown as pull.
            startY = y;
            pullDistance = 0;
        }
    }

    private void startRefreshing() {
        // refreshing is set before the listener runs. A setRefreshing call from the listener then
        // does nothing, and onRefreshComplete may be called from inside it.
        refreshing = true;
        onRefreshing(pullingDown);
        if (onRefreshListener != null) {
            if (pullingDown) {
                onRefreshListener.onPullDownToRefresh(this);
            } else {
                // The count is read at release time.
                onRefreshListener.onPullUpToRefresh(this, getItemCount());
            }
        }
    }

    /** True when the view shows its first row from the top, so a downward drag is a pull. */
    protected abstract boolean isReadyForPullDown();

    /** True when the view shows its last row to the bottom, so an upward drag is a pull. */
    protected abstract boolean isReadyForPullUp();

    /** The number of rows, passed to onPullUpToRefresh. */
    protected abstract int getItemCount();

    /** Shows a pull in progress; farEnough tells whether releasing now would refresh. */
    protected abstract void onPull(boolean down, int distance, boolean farEnough);

    /** Shows the refreshing state of a pull down (reload) or up (load more). */
    protected abstract void onRefreshing(boolean down);

    /** Back to the resting state. */
    protected abstract void onReset();
}
