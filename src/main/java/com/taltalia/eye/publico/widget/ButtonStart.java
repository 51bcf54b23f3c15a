/*
 * Plain Button that adds no behaviour; its only constructor is the one layout inflation calls.
 */
package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The guide's start button.
 */
public class ButtonStart extends Button {

    public ButtonStart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
