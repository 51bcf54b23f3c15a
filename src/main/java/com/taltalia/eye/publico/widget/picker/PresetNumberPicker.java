/*
 * One 0-9 wheel whose own OnScrollListener bundles the framework's value-change and scroll-state
 * callbacks. Any value change is reported without the value, and each scroll-state change is
 * forwarded with this wheel as its source.
 */
package com.taltalia.eye.publico.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * One digit (0-9) of a preset number.
 */
public class PresetNumberPicker extends NumberPicker {

    public interface OnScrollListener {
        void onScrollStateChange(PresetNumberPicker picker, int scrollState);

        void onNumberChanged();
    }

    public PresetNumberPicker(Context context) {
        this(context, null);
    }

    public PresetNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinValue(0);
        setMaxValue(9);
        // Blocks focus to the wheel's inner text field, so the digit is changed by scrolling
        // rather than typing.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Overloads rather than overrides the framework setter. Each call replaces both framework
     * listeners, and a null listener leaves them installed but silent.
     */
    public void setOnScrollListener(final OnScrollListener listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) listener.onNumberChanged();
            }
        });
        super.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (listener != null) listener.onScrollStateChange(PresetNumberPicker.this, scrollState);
            }
        });
    }
}
