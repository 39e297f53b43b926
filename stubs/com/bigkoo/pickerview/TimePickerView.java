// Stand-in for Android-PickerView's TimePickerView: a dialog with a DatePicker and a TimePicker;
// OK reports the chosen date and time.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Shows the platform DatePicker and a 24-hour TimePicker stacked in a scrolling AlertDialog. The
 * real Android-PickerView draws its own wheel pickers, and its Builder offers options such as
 * type, date range and labels that this Builder lacks. OK rebuilds mDate from the pickers with
 * seconds and milliseconds zeroed (clear() runs before set()), then passes the dialog's content
 * view to the listener.
 */
public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public TimePickerView build() {
            return new TimePickerView(context, listener);
        }
    }

    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private final Calendar mDate = Calendar.getInstance();

    private TimePickerView(Context context, OnTimeSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** The date and time the pickers start at; null means now. */
    public void setDate(Calendar date) {
        mDate.setTimeInMillis(date == null ? System.currentTimeMillis() : date.getTimeInMillis());
    }

    @SuppressWarnings("deprecation")
    public void show() {
        final DatePicker datePicker = new DatePicker(mContext);
        datePicker.init(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH),
                mDate.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(mContext);
        timePicker.setIs24HourView(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(mDate.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(mDate.get(Calendar.MINUTE));
        } else {
            timePicker.setCurrentHour(mDate.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(mDate.get(Calendar.MINUTE));
        }

        LinearLayout column = new LinearLayout(mContext);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(datePicker);
        column.addView(timePicker);
        final ScrollView content = new ScrollView(mContext);
        content.addView(column);

        new AlertDialog.Builder(mContext)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int hour;
                        int minute;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hour = timePicker.getHour();
                            minute = timePicker.getMinute();
                        } else {
                            hour = timePicker.getCurrentHour();
                            minute = timePicker.getCurrentMinute();
                        }
                        mDate.clear();
                        mDate.set(datePicker.getYear(), datePicker.getMonth(),
                                datePicker.getDayOfMonth(), hour, minute, 0);
                        if (mListener != null) {
                            mListener.onTimeSelect(mDate.getTime(), content);
                        }
                    }
                })
                .show();
    }
}
