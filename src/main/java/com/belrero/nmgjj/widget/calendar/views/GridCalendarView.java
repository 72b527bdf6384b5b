package com.belrero.nmgjj.widget.calendar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * This month as a grid: a row of weekday names, then one row per week, today marked with a blue
 * circle.
 */
public class GridCalendarView extends View {
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint todayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rowHeight;

    public GridCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = 40 * getResources().getDisplayMetrics().density;
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        todayPaint.setColor(Color.parseColor("#1E88E5"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = 1 + (firstColumn(Calendar.getInstance()) + Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rows * rowHeight) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Calendar now = Calendar.getInstance();
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        textPaint.setColor(Color.parseColor("#999999"));
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_DAYS[i], getPaddingLeft() + (i + 0.5f) * cellWidth,
                    getPaddingTop() + rowHeight / 2 - textOffset, textPaint);
        }
        int first = firstColumn(now);
        for (int day = 1; day <= now.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            int cell = first + day - 1;
            float x = getPaddingLeft() + (cell % 7 + 0.5f) * cellWidth;
            float y = getPaddingTop() + (cell / 7 + 1.5f) * rowHeight;
            if (day == now.get(Calendar.DAY_OF_MONTH)) {
                canvas.drawCircle(x, y, Math.min(cellWidth, rowHeight) * 0.4f, todayPaint);
                textPaint.setColor(Color.WHITE);
            } else {
                textPaint.setColor(Color.parseColor("#333333"));
            }
            canvas.drawText(String.valueOf(day), x, y - textOffset, textPaint);
        }
    }

    /** The column (0 = Sunday) of the first day of the month of the given date. */
    private static int firstColumn(Calendar date) {
        Calendar first = (Calendar) date.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        return first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }
}
