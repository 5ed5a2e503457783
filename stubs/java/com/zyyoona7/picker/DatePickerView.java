// Stand-in for zyyoona7 picker (com.zyyoona7.picker.DatePickerView): year, month and day wheels side
// by side. Dates outside the range are not offered. Month is 1-based.
package com.zyyoona7.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zyyoona7.picker.listener.OnDateSelectedListener;
import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatePickerView extends LinearLayout {

    private final WheelView mYearWheel;
    private final WheelView mMonthWheel;
    private final WheelView mDayWheel;
    // range as {year, month, day}
    private int[] mStart = {1900, 1, 1};
    private int[] mEnd = {2100, 12, 31};
    private boolean mResetSelectedPosition;
    private boolean mFilling;
    private OnDateSelectedListener mListener;

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mYearWheel = addWheel(context);
        mMonthWheel = addWheel(context);
        mDayWheel = addWheel(context);
        WheelView.OnItemSelectedListener listener = new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheelView, Object item, int position) {
                if (mFilling) {
                    return;
                }
                select(getSelectedYear(), getSelectedMonth(), getSelectedDay(), wheelView != mDayWheel);
                if (mListener != null) {
                    mListener.onDateSelected(getSelectedYear(), getSelectedMonth(), getSelectedDay(), getSelectedDate());
                }
            }
        };
        mYearWheel.setOnItemSelectedListener(listener);
        mMonthWheel.setOnItemSelectedListener(listener);
        mDayWheel.setOnItemSelectedListener(listener);
        setSelectedDate(new Date());
    }

    private WheelView addWheel(Context context) {
        WheelView wheel = new WheelView(context);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private static int[] fields(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    private static int compare(int y1, int m1, int d1, int[] b) {
        return Integer.compare(y1 * 10000 + m1 * 100 + d1, b[0] * 10000 + b[1] * 100 + b[2]);
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * This stub ignores overRangeMode and always leaves dates outside the range off the wheels,
     * while the library applies the mode that is passed.
     */
    public void setDateRange(Date startDate, Date endDate, WheelView.OverRangeMode overRangeMode) {
        mStart = fields(startDate);
        mEnd = fields(endDate);
        select(getSelectedYear(), getSelectedMonth(), getSelectedDay(), false);
    }

    public void setSelectedDate(Date date) {
        int[] f = fields(date);
        select(f[0], f[1], f[2], false);
    }

    public void setSelectedDate(int year, int month, int day) {
        select(year, month, day, false);
    }

    /** Fills the wheels for the date (clamped to the range) and selects it. */
    private void select(int year, int month, int day, boolean resetDay) {
        mFilling = true;
        if (compare(year, month, day, mStart) < 0) {
            year = mStart[0];
            month = mStart[1];
            day = mStart[2];
        } else if (compare(year, month, day, mEnd) > 0) {
            year = mEnd[0];
            month = mEnd[1];
            day = mEnd[2];
        }
        mYearWheel.setData(range(mStart[0], mEnd[0]));
        mYearWheel.setSelectedPosition(year - mStart[0]);

        int firstMonth = year == mStart[0] ? mStart[1] : 1;
        int lastMonth = year == mEnd[0] ? mEnd[1] : 12;
        month = Math.max(firstMonth, Math.min(month, lastMonth));
        mMonthWheel.setData(range(firstMonth, lastMonth));
        mMonthWheel.setSelectedPosition(month - firstMonth);

        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int firstDay = year == mStart[0] && month == mStart[1] ? mStart[2] : 1;
        int lastDay = year == mEnd[0] && month == mEnd[1] ? mEnd[2] : c.getActualMaximum(Calendar.DAY_OF_MONTH);
        day = resetDay && mResetSelectedPosition ? firstDay : Math.max(firstDay, Math.min(day, lastDay));
        mDayWheel.setData(range(firstDay, lastDay));
        mDayWheel.setSelectedPosition(day - firstDay);
        mFilling = false;
    }

    private static int value(WheelView wheel) {
        Object item = wheel.getSelectedItem();
        return item instanceof Integer ? (Integer) item : 0;
    }

    public int getSelectedYear() {
        return value(mYearWheel);
    }

    public int getSelectedMonth() {
        return value(mMonthWheel);
    }

    public int getSelectedDay() {
        return value(mDayWheel);
    }

    public Date getSelectedDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(getSelectedYear(), getSelectedMonth() - 1, getSelectedDay());
        return c.getTime();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mListener = listener;
    }

    public void setVisibleItems(int visibleItems) {
        mYearWheel.setVisibleItems(visibleItems);
        mMonthWheel.setVisibleItems(visibleItems);
        mDayWheel.setVisibleItems(visibleItems);
    }

    public void setSelectedTextColor(int color) {
        mYearWheel.setSelectedTextColor(color);
        mMonthWheel.setSelectedTextColor(color);
        mDayWheel.setSelectedTextColor(color);
    }

    public void setNormalTextColor(int color) {
        mYearWheel.setNormalTextColor(color);
        mMonthWheel.setNormalTextColor(color);
        mDayWheel.setNormalTextColor(color);
    }

    public void setShowDivider(boolean showDivider) {
        mYearWheel.setShowDivider(showDivider);
        mMonthWheel.setShowDivider(showDivider);
        mDayWheel.setShowDivider(showDivider);
    }

    public void setDividerColor(int color) {
        mYearWheel.setDividerColor(color);
        mMonthWheel.setDividerColor(color);
        mDayWheel.setDividerColor(color);
    }

    public void setLineSpacing(float lineSpacing) {
        mYearWheel.setLineSpacing(lineSpacing);
        mMonthWheel.setLineSpacing(lineSpacing);
        mDayWheel.setLineSpacing(lineSpacing);
    }

    public void setCurved(boolean curved) {
        mYearWheel.setCurved(curved);
        mMonthWheel.setCurved(curved);
        mDayWheel.setCurved(curved);
    }

    /** When on, changing the year or month moves the day back to the first one offered. */
    public void setResetSelectedPosition(boolean reset) {
        mResetSelectedPosition = reset;
    }
}
