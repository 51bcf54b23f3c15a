/*
 * Shows a date as three side-by-side wheels and converts between them and a Calendar. setCalendar
 * pushes year, month and day into the wheels and sets the day wheel's upper bound to that month's
 * length, and the getters read the values back in Calendar's numbering. One listener can be shared
 * by all three wheels, and it receives a single scroll-end for each setCalendar call.
 */
package com.taltalia.eye.publico.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * Year, month and day wheels. getMonth() is 0-based like Calendar.MONTH.
 */
public class DatePicker extends LinearLayout {
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearPicker = addWheel(context, 1970, 2099);
        monthPicker = addWheel(context, 1, 12);
        dayPicker = addWheel(context, 1, 31);
        // No listener is set yet during construction, so this first fill with the current date
        // reports nothing.
        setCalendar(Calendar.getInstance());
    }

    private NumberPicker addWheel(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setRange(min, max);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void setCalendar(Calendar calendar) {
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0 and the wheel from 1: January, 0, shows as 1, and getMonth
        // subtracts the 1 again.
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        // The bound is set before the value because a day above the old maximum would not be kept:
        // a 31 must not arrive while a 28-day maximum is still in place.
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        // Wheel values set from code do not fire the value-change listener, so the scroll-end is
        // sent here by hand, once, through the day wheel.
        dayPicker.scrollEnded();
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    public int getMonth() {
        return monthPicker.getValue() - 1;
    }

    public int getDay() {
        return dayPicker.getValue();
    }

    public void setOnScrollListener(NumberPicker.OnScrollListener listener) {
        yearPicker.setPickerListener(listener);
        monthPicker.setPickerListener(listener);
        dayPicker.setPickerListener(listener);
    }
}
