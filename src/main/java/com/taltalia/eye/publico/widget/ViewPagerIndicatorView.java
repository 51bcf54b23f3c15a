/*
 * Draws a row of five grey dots centred in the view, plus a coloured dot over the one at
 * selectedIndex.
 */
package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.golite.eye.R;

public class ViewPagerIndicatorView extends View {
	private Paint selectedPaint=new Paint();
	private Paint dotPaint=new Paint();
	private int dotSpacing=30;
	
	private int selectedIndex;

	public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only stores the index; the dot moves at the next redraw, which this method does not request.
	 */
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		selectedPaint.setAntiAlias(true);
		dotPaint.setAntiAlias(true);
		selectedPaint.setColor(getResources().getColor(R.color.view_pager_indicator));
		dotPaint.setColor(Color.GRAY);

		int w=getWidth();
		int h=getHeight();
		
		for (int i=0; i < 5; i++) {
			// Dots sit dotSpacing apart around the centre. A width of 400 gives x = 140, 170, 200,
			// 230 and 260, and index 2 lands on 200. Indexes outside 0 to 4 fall outside the row.
			canvas.drawCircle(w/2-dotSpacing*2+dotSpacing*i, h/2, 5, dotPaint);
		}
		canvas.drawCircle(w/2-dotSpacing*2+selectedIndex*dotSpacing, h/2, 5, selectedPaint);
	}
}
