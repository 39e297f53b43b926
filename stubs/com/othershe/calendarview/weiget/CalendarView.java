// Stand-in for the othershe CalendarView: android.widget.CalendarView configured with
// dot-separated dates ("2016.1", "2016.10.10") and reporting a single chosen day.
package com.othershe.calendarview.weiget;

import android.content.Context;
import android.util.AttributeSet;

import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.listener.OnSingleChooseListener;

import java.util.Calendar;

/**
 * Builds on the platform calendar widget, unlike the library's view, which pages through months
 * itself; so only the platform's single selected day, min date and max date carry the settings
 * below.
 */
public class CalendarView extends android.widget.CalendarView {

    private int[] mStartMonth;
    private int[] mEndMonth;
    private int[] mDisableStart;
    private int[] mDisableEnd;
    private int[] mInitMonth;
    private int[] mSingleDate;
    private long mMinDay = Long.MIN_VALUE;
    private long mMaxDay = Long.MAX_VALUE;
    private OnSingleChooseListener mSingleChooseListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnDateChangeListener(new OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(android.widget.CalendarView view, int year, int month, int dayOfMonth) {
                long day = millis(year, month + 1, dayOfMonth);
                // Days outside the allowed range are refused.
                if (day < mMinDay || day > mMaxDay || mSingleChooseListener == null) {
                    return;
                }
                DateBean bean = new DateBean();
                bean.setSolar(year, month + 1, dayOfMonth);
                mSingleChooseListener.onSingleChoose(CalendarView.this, bean);
            }
        });
    }

    /** First and last month shown, "yyyy.M". */
    public CalendarView setStartEndDate(String startDate, String endDate) {
        mStartMonth = parse(startDate);
        mEndMonth = parse(endDate);
        return this;
    }

    /** First and last day that can be chosen, "yyyy.M.d". */
    public CalendarView setDisableStartEndDate(String startDate, String endDate) {
        mDisableStart = parse(startDate);
        mDisableEnd = parse(endDate);
        return this;
    }

    /** Month shown first, "yyyy.M". */
    public CalendarView setInitDate(String date) {
        mInitMonth = parse(date);
        return this;
    }

    /** Day selected at first, "yyyy.M.d". */
    public CalendarView setSingleDate(String date) {
        mSingleDate = parse(date);
        return this;
    }

    public void setOnSingleChooseListener(OnSingleChooseListener listener) {
        mSingleChooseListener = listener;
    }

    /** Applies the settings above. */
    public void init() {
        long min = Long.MIN_VALUE;
        long max = Long.MAX_VALUE;
        if (mStartMonth != null) {
            min = millis(mStartMonth[0], mStartMonth[1], 1);
        }
        if (mEndMonth != null) {
            max = lastDayOfMonth(mEndMonth[0], mEndMonth[1]);
        }
        if (mDisableStart != null) {
            min = Math.max(min, millis(mDisableStart[0], mDisableStart[1], mDisableStart[2]));
        }
        if (mDisableEnd != null) {
            max = Math.min(max, millis(mDisableEnd[0], mDisableEnd[1], mDisableEnd[2]));
        }
        if (min > max) {
            throw new IllegalArgumentException("start date is after end date");
        }
        mMinDay = min;
        mMaxDay = max;
        boolean hasMin = min != Long.MIN_VALUE;
        boolean hasMax = max != Long.MAX_VALUE;
        // The widget wants min <= max at every step, so move the bound that keeps that true first.
        if (hasMin && hasMax && min > getMaxDate()) {
            setMaxDate(max);
            setMinDate(min);
        } else {
            if (hasMin) {
                setMinDate(min);
            }
            if (hasMax) {
                setMaxDate(max);
            }
        }

        long selected;
        if (mSingleDate != null) {
            selected = millis(mSingleDate[0], mSingleDate[1], mSingleDate[2]);
        } else if (mInitMonth != null) {
            selected = millis(mInitMonth[0], mInitMonth[1], 1);
        } else {
            selected = System.currentTimeMillis();
        }
        selected = Math.max(getMinDate(), Math.min(getMaxDate(), selected));
        setDate(selected, false, true);
    }

    /** "2016.10.10" -> {2016, 10, 10}; a missing day becomes 1. */
    private static int[] parse(String date) {
        String[] parts = date.trim().split("\\.");
        int[] result = {0, 1, 1};
        for (int i = 0; i < parts.length && i < 3; i++) {
            result[i] = Integer.parseInt(parts[i].trim());
        }
        return result;
    }

    /** Start of the day, month 1-12. */
    private static long millis(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    private static long lastDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTimeInMillis();
    }
}
