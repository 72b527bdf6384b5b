/*
 * A blank view with no drawing or touch code of its own; the add-licence page uses it only as
 * something to tap.
 */
package com.belrero.nmgjj.widget.calendar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 日历控件：添加驾驶证页只把它当作点击目标(日期由 CustomDatePicker 选择)
 */
public class GridCalendarView extends View {

    public GridCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
