/*
 * ImageView subclass that adds nothing: both constructors pass straight through, so it behaves
 * exactly like ImageView.
 */
package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 文件网格的缩略图
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
