/*
 * Extends the framework wheel with a narrower listener that hears only wrap-arounds and resting
 * points. Two framework callbacks feed it. The scroll-state listener records the current state in
 * scrollState and reports a return to idle. The value listener spots a step between the two ends
 * of the range, and it reads scrollState to decide whether the change happened at rest. setRange
 * and setPickerListener configure a wheel, and scrollEnded lets the date and time pickers report a
 * value set from code.
 */
package com.taltalia.eye.publico.widget.picker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * One wheel of the date and time pickers. Its listener hears when the wheel wraps round (the
 * new value is the minimum when it went forward past the maximum, the maximum when it went back)
 * and when a scroll has come to rest. A value that changes after the scroll has ended (the wheel
 * snapping to the nearest row after a drag or fling, or a tap on the row above or below) is
 * where the wheel rests, so it sends a scroll-end too. DatePicker and TimePicker send one
 * scroll-end each time they are set from code, as a wheel turned to its value would.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnScrollListener {
        void onPickerChanged(NumberPicker picker, int newVal);

        void onPickerScrollEnd();
    }

    private OnScrollListener listener;
    /**
     * Starts idle, so a value change that arrives before any scroll is treated as one at rest.
     */
    private int scrollState = android.widget.NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                // On a 0-59 wheel, 59 to 0 is forward and 0 to 59 is back, and both are reported
                // with the new value; 30 to 31 is neither.
                boolean forward = oldVal == getMaxValue() && newVal == getMinValue();
                boolean back = oldVal == getMinValue() && newVal == getMaxValue();
                if (listener != null && (forward || back)) {
                    listener.onPickerChanged(NumberPicker.this, newVal);
                }
                // During a drag or fling the state is not idle, so changes in mid-scroll report
                // only wraps. One gesture can still produce two scroll-ends: one from the idle
                // transition and one from a later value change.
                if (listener != null && scrollState == android.widget.NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                    listener.onPickerScrollEnd();
                }
            }
        });
        super.setOnScrollListener(new android.widget.NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(android.widget.NumberPicker view, int scrollState) {
                NumberPicker.this.scrollState = scrollState;
                if (listener != null && scrollState == SCROLL_STATE_IDLE) {
                    listener.onPickerScrollEnd();
                }
            }
        });
    }

    void scrollEnded() {
        if (listener != null) listener.onPickerScrollEnd();
    }

    void setPickerListener(OnScrollListener listener) {
        // Replaces any earlier listener; with null, every callback is silent, since each one
        // checks for it.
        this.listener = listener;
    }

    void setRange(int min, int max) {
        setMinValue(min);
        setMaxValue(max);
        // Turned on after min and max are in place, because whether the framework lets a wheel
        // wrap depends on its range.
        setWrapSelectorWheel(true);
    }
}
