/*
 * Draws a horizontal step slider across the middle 80% of the screen width and turns finger drags
 * into a step number. Each drag updates position, step and the text drawn on the thumb, then
 * redraws. Lifting the finger publishes step and position together through the static
 * lastSelection. The starting position and the starting step text are both read from UserManager,
 * but they are stored separately.
 */
package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.golite.eye.R;
import com.taltalia.eye.entity.SeekSelection;
import com.taltalia.eye.publico.util.UserManager;

public class MySeekbar extends View {
	private Paint bgPaint=new Paint();
	private Paint progressPaint=new Paint();
	private Paint thumbPaint=new Paint();
	private Paint textPaint=new Paint();
	private int screenWidth;
	private int position;
	private int step;
	/**
	 * Written only on ACTION_UP. It is static, so the last release on any instance wins.
	 */
	public static SeekSelection lastSelection;

	@SuppressWarnings("deprecation")
	public MySeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 屏幕宽度
		screenWidth=((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(); 
		// 未触碰过seekbar时取默认位置，否则取上次的记录
		position=UserManager.getInstance().getSeekbarPosition()==-1?(screenWidth*29/50):UserManager.getInstance().getSeekbarPosition();
	}
	
	/**
	 * Field initialisers run after super() and before the constructor body. A stored step of 0
	 * counts as unset and is shown as "5". On a 1000 px screen the default position 580 also falls
	 * in step 5: (580 - 100) / (800 / 7) = 4.2, truncated to 4, plus 1.
	 */
	private String ptzStep = UserManager.getInstance().getPtzStep() == 0 ? "5" : Integer.toString(UserManager.getInstance().getPtzStep());

	public void setPosition(int position) {
		this.position = position;
	}

	public void setPtzStep(String ptzStep) {
		this.ptzStep = ptzStep;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		bgPaint.setAntiAlias(true);
		progressPaint.setAntiAlias(true);
		thumbPaint.setAntiAlias(true);
		textPaint.setAntiAlias(true);
		bgPaint.setColor(Color.GRAY);
		bgPaint.setStyle(Paint.Style.FILL);
		// The track runs from screenWidth/10 to screenWidth*9/10, so 100 to 900 on a 1000 px
		// screen. The progress bar below fills from the track's left end to position.
		canvas.drawRect(screenWidth/10, 35, screenWidth*9/10, 40, bgPaint);
		
		progressPaint.setColor(getResources().getColor(R.color.ptz_seekbar));
		progressPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(screenWidth/10, 35, position, 40, progressPaint);
		
		thumbPaint.setColor(getResources().getColor(R.color.ptz_seekbar));
		thumbPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(position, 37, 20, thumbPaint);
		
		// ptzStep must be a decimal integer string, or parseInt throws. Two-digit values are
		// shifted further left so the text stays centred on the thumb.
		if (Integer.parseInt(ptzStep) < 10) {
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(25);
			textPaint.setStyle(Paint.Style.FILL);
			canvas.drawText(ptzStep, position-8, 45, textPaint);
		} else {
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(25);
			textPaint.setStyle(Paint.Style.FILL);
			canvas.drawText(ptzStep, position-15, 45, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int tempPosition=(int) event.getX();
			// Clamps to one pixel past each end. On a 1000 px screen, x = 40 becomes 101 and x =
			// 950 becomes 901.
			position = tempPosition <= screenWidth/10? screenWidth / 10 + 1: tempPosition;
			position = position >= (screenWidth*9/10)? (screenWidth * 9 / 10 + 1) : position;
			// Splits the track into 7 equal segments of about 114.3 px on a 1000 px screen.
			// Position 101 gives step 1 and 899 gives step 7. The clamped right end, 901, gives
			// 801 / 114.3 = 7.008, which is step 8.
			step = (int) ((position - screenWidth / 10) / ((screenWidth * 0.8) / 7)) + 1;
			ptzStep = Integer.toString(step);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			lastSelection = new SeekSelection(step, position);
			break;
		default:
			break;
		}
		// Returning true for ACTION_DOWN is what keeps the later MOVE and UP events coming to this
		// view.
		return true;
	}

}
