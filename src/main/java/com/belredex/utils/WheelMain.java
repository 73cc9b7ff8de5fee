/*
 * Binds five WheelViews from the given view to numeric adapters and reads their positions back as
 * a date-time string. One of the initDateTimePicker methods must run before getTime, because the
 * wheels are looked up only there. Wheel positions are indexes, not values: the year wheel is
 * offset by START_YEAR and the day wheel by one, and getTime adds both back. One shared listener
 * on year and month rebuilds the day adapter whenever either changes.
 */
package com.belredex.utils;

import android.content.Context;
import android.view.View;

import com.belredex.qiandao.R;
import com.belredex.view.NumericWheelAdapter;
import com.belredex.view.WheelView;

import java.util.Calendar;

/**
 * Date-time picker over a timepicker layout: WheelViews with ids year, month, day, hour and min.
 * The day wheel follows the month length. Months are zero-based as in Calendar.MONTH.
 */
public class WheelMain {
    private static final int START_YEAR = 1990;
    private static final int END_YEAR = 2100;

    private final View view;
    private WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;
    /** Screen height in pixels; sets the wheel text size. */
    public int screenheight;

    public WheelMain(View view) {
        this.view = view;
    }

    public void initDateTimePicker(int year, int month, int day, int hour, int minute, Context context) {
        init(year, month, day, hour);
        wv_mins = wheel(R.id.min, new NumericWheelAdapter(0, 59, "%02d"), minute);
    }

    /** Year to hour only; getTime then gives minute 00. */
    public void initDateTimePicker(int year, int month, int day, int hour) {
        init(year, month, day, hour);
        // Clearing wv_mins matters when the same instance was first set up with minutes; getTime
        // then writes 00 instead of reading the old wheel.
        wv_mins = null;
    }

    private void init(int year, int month, int day, int hour) {
        // The year wheel index is the year minus 1990, so 2024 is item 34.
        wv_year = wheel(R.id.year, new NumericWheelAdapter(START_YEAR, END_YEAR), year - START_YEAR);
        wv_month = wheel(R.id.month, new NumericWheelAdapter(1, 12, "%02d"), month);
        // The day count comes from the initial year and month; day is one-based, so it is shifted
        // to a zero-based index.
        wv_day = wheel(R.id.day, new NumericWheelAdapter(1, daysOf(year, month), "%02d"), day - 1);
        wv_hours = wheel(R.id.hour, new NumericWheelAdapter(0, 23, "%02d"), hour);
        // The new adapter length follows the wheels' current year and month; for example, month
        // item 1 in 2024 gives 29 days.
        WheelView.OnWheelChangedListener monthLength = (wheel, oldValue, newValue) ->
                wv_day.setAdapter(new NumericWheelAdapter(1,
                        daysOf(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem()), "%02d"));
        wv_year.addChangingListener(monthLength);
        wv_month.addChangingListener(monthLength);
    }

    private WheelView wheel(int id, NumericWheelAdapter adapter, int current) {
        WheelView wv = (WheelView) view.findViewById(id);
        wv.setAdapter(adapter);
        wv.setCyclic(true);
        wv.setCurrentItem(current);
        // screenheight must be set before init for this to apply; integer division makes 1920 give
        // 1920 / 100 * 3 = 57.
        if (screenheight > 0) {
            wv.TEXT_SIZE = screenheight / 100 * 3;
        }
        return wv;
    }

    private static int daysOf(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields so that only the year, the month and day 1 decide
        // the maximum; for example, (2023, 1) gives 28.
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** "yyyy-MM-dd HH:mm". */
    public String getTime() {
        return String.format("%d-%02d-%02d %02d:%02d", START_YEAR + wv_year.getCurrentItem(),
                wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1, wv_hours.getCurrentItem(),
                wv_mins == null ? 0 : wv_mins.getCurrentItem());
    }
}
