/*
 * Draws the usual image first. Then, whenever a non-empty badge text is set, it adds a red rounded
 * badge with white centred text at the top right; setting the text redraws the view.
 */
package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image button with a small text badge in its top right corner (e.g. the playback speed "x2").
 */
public class BadgeImageView extends ImageView {
    private String badgeText;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BadgeImageView(Context context) {
        this(context, null);
    }

    public BadgeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Ten scaled pixels, so the badge follows the user's font size setting.
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBadgeTextValue(String text) {
        this.badgeText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(badgeText)) return;
        float h = textPaint.getTextSize() * 1.4f;
        // Height is 1.4 times the text size; width is the text plus half a height, but never less
        // than the height, so text size 20 gives a pill 28 high and at least 28 wide.
        float w = Math.max(h, textPaint.measureText(badgeText) + h / 2);
        float right = getWidth() - getPaddingRight() / 2f;
        canvas.drawRoundRect(right - w, 0, right, h, h / 2, h / 2, bgPaint);
        canvas.drawText(badgeText, right - w / 2, h * 0.75f, textPaint);
    }
}
