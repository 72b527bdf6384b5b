package com.belrero.nmgjj.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that does not page on swipes; pages change only through setCurrentItem.
 * Touches still reach the pages themselves.
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting leaves every touch with the page under the finger, so a drag never
        // turns into a page change.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches no page consumed are refused too, so the pager itself never swipes.
        return false;
    }
}
