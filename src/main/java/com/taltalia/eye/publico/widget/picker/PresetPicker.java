/*
 * Joins three digit wheels, most significant first, into a fixed-width number string. setNumber
 * spreads a string over the wheels and getNumber reads it back.
 */
package com.taltalia.eye.publico.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Three-digit preset number picker ("000" to "999").
 */
public class PresetPicker extends LinearLayout {
    private final PresetNumberPicker[] digits = new PresetNumberPicker[3];

    public PresetPicker(Context context) {
        this(context, null);
    }

    public PresetPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < digits.length; i++) {
            digits[i] = new PresetNumberPicker(context);
            addView(digits[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * One listener serves every digit; its picker argument tells which wheel moved.
     */
    public void setOnScrollListener(PresetNumberPicker.OnScrollListener listener) {
        for (PresetNumberPicker digit : digits) {
            digit.setOnScrollListener(listener);
        }
    }

    public void setNumber(String number) {
        for (int i = 0; i < digits.length; i++) {
            // Right-aligns the string. For "42", i=0 gives pos -1 and shows 0, then 4 and 2
            // follow, reading back as "042"; for "1234" only the last three digits, "234", are
            // shown. A null number throws.
            int pos = number.length() - digits.length + i;
            digits[i].setValue(pos >= 0 ? Character.digit(number.charAt(pos), 10) : 0);
        }
    }

    public String getNumber() {
        StringBuilder sb = new StringBuilder();
        for (PresetNumberPicker digit : digits) {
            // Each wheel holds 0-9, so every digit adds exactly one character and leading zeros
            // stay: wheels 0, 4, 2 give "042".
            sb.append(digit.getValue());
        }
        return sb.toString();
    }
}
