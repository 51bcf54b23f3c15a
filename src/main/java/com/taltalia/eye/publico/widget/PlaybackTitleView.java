/*
 * Draws two white boxes side by side: a filled one from 10% to 50% of the parent's width and an
 * outlined one from 50% to 90%. Both span the middle two thirds of the parent's height.
 */
package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class PlaybackTitleView extends View {
	public Paint fillPaint = new Paint();
	public Paint strokePaint = new Paint();
	private int parentWidth, parentHeight;

	public PlaybackTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setStyle(Style.FILL);
		strokePaint.setStyle(Style.STROKE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Sizes come from the parent, not this view. A 600 x 120 parent gives the filled box (60,
		// 20)-(300, 100) and the outline (300, 20)-(540, 100).
		View parent=(View) getParent();
		parentWidth=parent.getWidth();
		parentHeight=parent.getHeight();
		
		fillPaint.setColor(Color.WHITE);
		canvas.drawRect(parentWidth/10,parentHeight/6,parentWidth/2,parentHeight*5/6,fillPaint);
		//左上角坐标、右下角坐标
		strokePaint.setColor(Color.WHITE);
		canvas.drawRect(parentWidth/2,parentHeight/6,parentWidth*9/10,parentHeight*5/6,strokePaint);
		
	}
}
