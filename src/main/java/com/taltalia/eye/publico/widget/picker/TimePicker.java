/*
 * Shows a time of day as hour and minute wheels that wrap round, and converts them to and from a
 * Calendar's HOUR_OF_DAY and MINUTE. One listener can be shared by both wheels, and setCalendar
 * reports one scroll-end for each call.
 */
package com.taltalia.eye.publico.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.golite.eye.R;

import java.util.Calendar;

/**
 * Hour and minute wheels; the hour wheel has the id time_hours.
 */
public class TimePicker extends LinearLayout {
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        hourPicker = new NumberPicker(context);
        hourPicker.setId(R.id.time_hours);
        hourPicker.setRange(0, 23);
        addView(hourPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        minutePicker = new NumberPicker(context);
        minutePicker.setRange(0, 59);
        addView(minutePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Fills in the current time; no listener exists yet, so nothing is reported.
        setCalendar(Calendar.getInstance());
    }

    public void setCalendar(Calendar calendar) {
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
        // Values set from code do not notify the wheel's listener, so the single scroll-end goes
        // out through the minute wheel.
        minutePicker.scrollEnded();
    }

    public int getHourOfDay() {
        return hourPicker.getValue();
    }

    public int getMinute() {
        return minutePicker.getValue();
    }

    public void setOnScrollListener(NumberPicker.OnScrollListener listener) {
        hourPicker.setPickerListener(listener);
        minutePicker.setPickerListener(listener);
    }
}
