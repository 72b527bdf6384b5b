/*
 * Lays the adapter's views out left to right and moves them by a pixel offset instead of scrolling
 * the view. setAdapter and data changes call rebuild, which makes every child anew and asks for
 * layout. onMeasure adds up the children's widths, and onLayout clamps the offset and places the
 * children shifted left by it. Touches reach the children first and then a gesture detector, whose
 * drags change the offset and whose taps become item clicks.
 */
package com.belrero.nmgjj.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views side by side, scrolled sideways by dragging; a tap on a view calls
 * the OnItemClickListener. Meant for short lists (a few photo thumbnails): every row is built at
 * once, nothing is recycled.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * How far the row is shifted left, in pixels; kept between 0 and maxScrollOffset().
     */
    private int scrollOffset;
    private GestureDetector gestureDetector;

    /**
     * Any change or invalidation of the adapter's data rebuilds every child.
     */
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes dispatchTouchEvent report the down as handled, so the rest
                // of the gesture keeps coming to this view.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which raises the offset and
                // moves the content left. For example, offset 100 after a 30 px drag left becomes
                // 130, capped at maxScrollOffset().
                scrollOffset = Math.max(0, Math.min(maxScrollOffset(), scrollOffset + (int) distanceX));
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child index equals adapter position because rebuild adds children in adapter
                // order. The hit test uses the laid-out bounds, which already include the offset.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter must stop notifying, or its later changes would still rebuild this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter always starts at the left end.
        scrollOffset = 0;
        rebuild();
    }

    /** Nothing is ever selected in this row. */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void rebuild() {
        // Old children are discarded, and getView gets null as convertView, so each view is made
        // new.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // onMeasure reads params.width and params.height, so a view without params gets
                // wrap_content both ways.
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // A fixed width is used exactly. Wrap or match widths are measured unbounded, so
            // match_parent does not stretch a child to the row.
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // Height follows the usual child rules against this view's height spec, less the
            // vertical padding.
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height);
            child.measure(childWidthSpec, childHeightSpec);
            totalWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // The wanted size is the sum of child widths by the tallest child, plus padding;
        // resolveSize trims it to what the parent allows.
        setMeasuredDimension(
                resolveSize(totalWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The content or view width may have changed since the last drag, so the offset is clamped
        // again before use.
        scrollOffset = Math.min(scrollOffset, maxScrollOffset());
        int childLeft = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }
    }

    private int maxScrollOffset() {
        int totalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            totalWidth += getChildAt(i).getMeasuredWidth();
        }
        // Content width minus the visible inner width, never below 0. For example, children 500 px
        // wide in a 300 px view with 10 px padding on each side give 500 - 280 = 220.
        return Math.max(0, totalWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children see each event first, and the detector sees it too, so a drag that starts on a
        // child still scrolls the row.
        boolean handled = super.dispatchTouchEvent(event);
        return gestureDetector.onTouchEvent(event) || handled;
    }
}
