package com.belrero.nmgjj.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.belrero.nmgjj.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog with year, month, day, hour and minute wheels kept between a start and an end time
 * (both "yyyy-MM-dd HH:mm"). "确定" hands the chosen time, as "yyyy-MM-dd HH:mm", to the
 * ResultHandler.
 */
public class CustomDatePicker {

    public static interface ResultHandler {
        void handle(String time);
    }

    private ResultHandler handler;
    /**
     * Both default to the current time, which is kept when the constructor's string can't be read.
     */
    private Calendar start = Calendar.getInstance();
    private Calendar end = Calendar.getInstance();
    /**
     * Wheels wrap around unless setIsLoop(false) is called.
     */
    private boolean loop = true;
    private Dialog dialog;
    private NumberPicker year, month, day, hour, minute;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        handler = resultHandler;
        // The fallback is the calendar itself, so an unreadable start or end means the moment the
        // picker was built.
        start.setTime(parse(startDate, start));
        end.setTime(parse(endDate, end));
        dialog = new Dialog(context, R.style.widget_dialog);
        dialog.setContentView(R.layout.dialog_custom_date_picker);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        year = (NumberPicker) dialog.findViewById(R.id.widget_np_year);
        month = (NumberPicker) dialog.findViewById(R.id.widget_np_month);
        day = (NumberPicker) dialog.findViewById(R.id.widget_np_day);
        hour = (NumberPicker) dialog.findViewById(R.id.widget_np_hour);
        minute = (NumberPicker) dialog.findViewById(R.id.widget_np_minute);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRanges();
            }
        };
        year.setOnValueChangedListener(onChange);
        month.setOnValueChangedListener(onChange);
        day.setOnValueChangedListener(onChange);
        // The minute wheel has no listener because no other wheel depends on it.
        hour.setOnValueChangedListener(onChange);
        dialog.findViewById(R.id.widget_btn_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.widget_btn_date_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The month wheel already holds 1 to 12, so no +1 is needed. Padding turns month 3
                // and minute 7 into "03" and "07".
                handler.handle(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", year.getValue(),
                        month.getValue(), day.getValue(), hour.getValue(), minute.getValue()));
            }
        });
    }

    /**
     * Opens the picker on the given time ("yyyy-MM-dd HH:mm" or just "yyyy-MM-dd"), brought within
     * the start and end; on the end time when it can't be read.
     */
    public void show(String time) {
        Calendar shown = Calendar.getInstance();
        // An unreadable time falls back to end.
        shown.setTime(parse(time, end));
        // The shown time is clamped into start and end before any wheel is set.
        if (shown.before(start)) {
            shown = (Calendar) start.clone();
        } else if (shown.after(end)) {
            shown = (Calendar) end.clone();
        }
        // Within start and end the shown date is valid for every wheel, so narrowing keeps it.
        setRange(year, start.get(Calendar.YEAR), end.get(Calendar.YEAR), shown.get(Calendar.YEAR));
        // Calendar months run from 0, the wheel from 1.
        setRange(month, 1, 12, shown.get(Calendar.MONTH) + 1);
        // All of 1 to 31 is allowed for now; updateRanges then narrows the day to the real month
        // length.
        setRange(day, 1, 31, shown.get(Calendar.DAY_OF_MONTH));
        setRange(hour, 0, 23, shown.get(Calendar.HOUR_OF_DAY));
        setRange(minute, 0, 59, shown.get(Calendar.MINUTE));
        // This narrows each wheel to the start and end bounds and to the month's real length.
        updateRanges();
        dialog.show();
    }

    /** false hides the hour and minute wheels. */
    public void showSpecificTime(boolean show) {
        dialog.findViewById(R.id.widget_ll_date_time).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** false stops the wheels from wrapping around from their last value to their first. */
    public void setIsLoop(boolean isLoop) {
        // The new setting takes effect the next time setRange runs, on show() or a wheel change.
        loop = isLoop;
    }

    /** Limits each wheel to what lies between start and end, given the wheels before it. */
    private void updateRanges() {
        int y = year.getValue();
        // Only the first and last year of the range narrow the month wheel; years between allow
        // all twelve months.
        boolean startYear = y == start.get(Calendar.YEAR);
        boolean endYear = y == end.get(Calendar.YEAR);
        // The order matters. Each wheel is narrowed before the next one reads its clamped value,
        // so a day is always checked against the month finally shown.
        setRange(month, startYear ? start.get(Calendar.MONTH) + 1 : 1,
                endYear ? end.get(Calendar.MONTH) + 1 : 12, month.getValue());

        // A boundary month needs the boundary year too. The same month in a year in between is
        // unrestricted.
        boolean startMonth = startYear && month.getValue() == start.get(Calendar.MONTH) + 1;
        boolean endMonth = endYear && month.getValue() == end.get(Calendar.MONTH) + 1;
        Calendar firstOfMonth = Calendar.getInstance();
        // clear() drops the current time of day and date, so the month's maximum depends only on y
        // and the month: February of a leap year gives 29.
        firstOfMonth.clear();
        firstOfMonth.set(y, month.getValue() - 1, 1);
        setRange(day, startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1,
                endMonth ? end.get(Calendar.DAY_OF_MONTH) : firstOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH), day.getValue());

        boolean startDay = startMonth && day.getValue() == start.get(Calendar.DAY_OF_MONTH);
        boolean endDay = endMonth && day.getValue() == end.get(Calendar.DAY_OF_MONTH);
        setRange(hour, startDay ? start.get(Calendar.HOUR_OF_DAY) : 0,
                endDay ? end.get(Calendar.HOUR_OF_DAY) : 23, hour.getValue());

        boolean startHour = startDay && hour.getValue() == start.get(Calendar.HOUR_OF_DAY);
        boolean endHour = endDay && hour.getValue() == end.get(Calendar.HOUR_OF_DAY);
        setRange(minute, startHour ? start.get(Calendar.MINUTE) : 0,
                endHour ? end.get(Calendar.MINUTE) : 59, minute.getValue());
    }

    private void setRange(NumberPicker picker, int min, int max, int value) {
        // Widen first so min never exceeds max on the way.
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setMinValue(min);
        // The old value is clamped into the new range, so day 31 becomes 30 in a 30-day month.
        picker.setValue(Math.max(min, Math.min(max, value)));
        // setMaxValue resets the wrapping, so it is set again each time.
        picker.setWrapSelectorWheel(loop);
    }

    private static Date parse(String time, Calendar fallback) {
        try {
            // Parsing is lenient by default, so out-of-range fields roll over instead of failing.
            // A date-only string fails here and is read as midnight below.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(time);
            } catch (ParseException e2) {
                return fallback.getTime();
            }
        }
    }
}
