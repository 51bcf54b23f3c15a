/*
 * Restricts an EditText to a fixed character set and a maximum length by installing two input
 * filters that run in array order.
 */
package com.taltalia.eye.publico.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class EditTextFilters {

    public static void applyDefaultFilter(EditText editText) {
        // The default cap is 32 characters.
        applyFilter(editText, 32);
    }

    public static void applyFilter(EditText editText, int maxLength) {
        if(editText == null) {
            return;
        }
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int start,
                                       int end, Spanned spanned, int dstart, int dend) {
                // The inserted text of each edit is rebuilt keeping only allowed characters, so a
                // space or an accented letter is silently dropped.
                if (charSequence == null) {
                    return null;
                }
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < charSequence.length(); i++) {
                    char c = charSequence.charAt(i);
                    // Allowed are printable ASCII from '!' to '~' (space excluded) plus the yen
                    // sign, middle dot and euro sign.
                    if (c >= '!' && c <= '~'
                            || c == '\u00A5' || c == '\u00B7' || c == '\u20Ac') {
                        stringBuilder.append(c);
                    }
                }
                return stringBuilder;
            }
        }, new InputFilter.LengthFilter(maxLength)});
    }
}
