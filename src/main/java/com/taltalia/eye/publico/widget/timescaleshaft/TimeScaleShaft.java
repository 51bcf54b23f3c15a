/*
 * Draws a horizontally draggable time ruler centred on a playback time, with recorded intervals
 * filled in colour under the ticks. The time is kept as calendar, hour, minute and second, and as
 * offset, a pixel distance past the current hour's tick. Dragging and flinging change offset, and
 * applyOffset carries whole hours into hour. Each draw then brings hour back into 0–23 (moving
 * calendar's day), recomputes minute and second from offset and writes all three back into
 * calendar. On release the listener gets onHourChanged, then onTimeChanged once any fling ends;
 * until then setCalendar and setData do nothing.
 */
package com.taltalia.eye.publico.widget.timescaleshaft;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.golite.eye.R;
import com.qing.mvpart.util.DateUtil;
import com.qing.mvpart.util.DensityUtil;
import com.taltalia.eye.publico.config.AppState2;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 视频回放时间轴拖动控件
 */
public class TimeScaleShaft extends View {

    /**
     * Scratch width of the last measured label; each text draw overwrites it.
     */
    private float textWidth = 0;

    /**
     * Drives flings; computeScroll compares its current x with lastX to turn the animation into
     * offset changes.
     */
    private Scroller scroller;
    /**
     * 最小滑动速度
     */
    private int minFlingVelocity;
    /**
     * regionPaint's colour is reset for every rectangle in fillRegionRect.
     */
    private Paint linePaint, centerLinePaint, regionPaint;

    private TextPaint timePaint, centerTimePaint;

    /**
     * Captured in onLayout; until the first layout both are 0.
     */
    private float viewWidth, viewHeight;

    /**
     * Set by drawScale before drawRegions runs, so region rectangles share the tick band's
     * vertical extent.
     */
    private float scaleTop, scaleBottom;

    /**
     * Pixels from the current hour's tick to the centre line. applyOffset keeps it in [0,
     * hourWidth * AppState2.ticksPerHour).
     */
    private float offset;// 时间轴偏移值

    /**
     * Obtained on the first touch event and reused for later gestures.
     */
    private VelocityTracker velocityTracker;
    /**
     * During a drag this is the previous touch x; during a fling it is the scroller's previous x.
     * onScrollStopped sets it to 0 because the fling starts at x 0.
     */
    private float lastX;
    /**
     * True from ACTION_DOWN until notifyCalendarChanged runs, i.e. until a slow release or the end
     * of a fling.
     */
    private boolean touching;

    private ValueChangeListener valueChangeListener;

    /**
     * The centre time. The Calendar passed in is stored, not copied, so drawCurrentTime changes
     * the caller's object too.
     */
    private Calendar calendar;

    /**时分秒数据*/
    private int hour, minute, second;
    /**
     * Reused on every draw to hold the time range covered by the view width.
     */
    private Calendar visibleStart, visibleEnd;

    /**
     * Width of one tick interval. One hour spans hourWidth * AppState2.ticksPerHour pixels, so one
     * tick covers 60 / ticksPerHour minutes.
     */
    private float hourWidth;
    /**
     * drawRegionRange stops at the first region that starts past the right edge, so later regions
     * are drawn only if the list is ordered by start time.
     */
    private List<TimeRegion> timeShaftData;
    /**
     * When true, drawRegions first fills one span from the first region's start to the last
     * region's end in the default colour, then draws the other regions over it.
     */
    public boolean showAllRegions = false;

    public TimeScaleShaft(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
        // initView uses dpToPx and the Calendar setup, so it runs after the paints exist.
        initView();
    }

    private void initPaints(Context context) {
        scroller = new Scroller(getContext());

        // linePaint:小刻度的线轮廓
        linePaint = new Paint();
        linePaint.setStrokeWidth(2);
        linePaint.setColor(Color.parseColor("#dfdfe1"));

        // centerLinePaint:中间竖线
        centerLinePaint = new Paint();
        centerLinePaint.setStrokeWidth(4);
        centerLinePaint.setColor(getResources().getColor(R.color.playback_scale_shaft_middle_line));

        // timePaint:刻度上的文字
        timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setTextSize(spToPx(14));
        timePaint.setColor(getResources().getColor(R.color.public_text));

        // 中间的当前时间和日期文字
        centerTimePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        centerTimePaint.setTextSize(spToPx(18));
        centerTimePaint.setColor(context.getResources().getColor(R.color.colorPrimary));

        // regionPaint:时间轴上的录像区域
        regionPaint = new Paint();
        regionPaint.setStrokeWidth(2);
        regionPaint.setColor(context.getResources().getColor(R.color.playback_scale_shaft_time_region_default));
    }

    private void initView() {
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

        // The ruler starts at the current clock time.
        setCalendarTime(Calendar.getInstance());
        visibleStart = Calendar.getInstance();
        visibleEnd = Calendar.getInstance();

        // Width of one tick interval, not necessarily one hour; see hourWidth's field comment.
        hourWidth = dpToPx(60);

        // Derives the starting offset from the current minute and second.
        updateOffset();
    }

    /**
     * Stores the Calendar by reference and caches its hour, minute and second, which the drag
     * logic edits separately.
     */
    private void setCalendarTime(Calendar calendar) {
        this.calendar = calendar;
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    /**
     * Must follow any change to minute or second, as setCalendar and setData do, or the drawn
     * ticks would not match the time.
     */
    public void updateOffset() {
        // Example with ticksPerHour 1 and hourWidth 60 dp: 12:30:00 gives 1800 * 1 * 60 / 3600 = 30
        // dp past the 12:00 tick. With ticksPerHour 12, 10 minutes gives 600 * 12 * 60 / 3600 = 120
        // dp, two ticks.
        offset = ((minute * 60 + second) * AppState2.ticksPerHour) * hourWidth / 3600;
    }

    public List<TimeRegion> getTimeShaftData() {
        return timeShaftData;
    }

    /**
     * Unlike setData, this replaces the regions even while a touch is active.
     */
    public void setTimeShaftData(List<TimeRegion> timeShaftData) {
        this.timeShaftData = timeShaftData;
        invalidate();
    }

    /**
     * Ignored while touching, so an incoming time does not overwrite the position being dragged.
     */
    public void setCalendar(Calendar calendar) {
        if (!touching) {
            setCalendarTime(calendar);
            updateOffset();
            invalidate();
        }
    }

    /**
     * A null calendar keeps the current time but still replaces the regions, as long as no touch
     * is active.
     */
    public void setData(List<TimeRegion> timeShaftData, Calendar calendar) {
        if (!touching) {
            this.timeShaftData = timeShaftData;
            if (calendar != null) {
                setCalendarTime(calendar);
                updateOffset();
            }
            invalidate();
        }
    }

    public void setValueChangeListener(ValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is filled first; everything else is painted over it.
        canvas.drawColor(getResources().getColor(R.color.public_bg_color));
        // The centre line comes before drawScale, so region rectangles and ticks can cover it.
        drawCenterLine(canvas);
        drawScale(canvas);
    }

    /**
     * 中央竖线
     */
    private void drawCenterLine(Canvas canvas) {
        canvas.save();
        canvas.drawLine(viewWidth / 2, 0, viewWidth / 2, viewHeight, centerLinePaint);
        canvas.restore();
    }

    /**
     * 绘制刻度尺
     */
    private void drawScale(Canvas canvas) {
        canvas.save();

        // 底部时间刻度文字到view底部的距离
        int distanceToBottom = getPaddingBottom();
        // The tick band ends at the bottom padding, and short ticks are 10 dp tall.
        scaleBottom = viewHeight - distanceToBottom;
        // 短刻度长度
        int littleScaleLen = 10;
        scaleTop = scaleBottom - dpToPx(littleScaleLen);

        // 小时刻度，60dp=>1h
        int intervalAll = 0;
        int intervalRemovePaddingRight = 0;
        int intervalRemovePaddingLeft = 0;
        int timeMargin = 5;
        // Regions go before the ticks and labels so those sit on top of the fills.
        if (timeShaftData != null && timeShaftData.size() > 0) {
            drawRegions(canvas);
        }

        // 处理小时增减
        if (hour >= 24) {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        }
        hour %= 24;
        if (hour < 0) {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
            hour += 24;
        }

        // minute and second come from offset first, then drawCurrentTime writes hour, minute and
        // second into calendar, so calendar matches what is shown.
        updateMinuteSecond();
        drawCurrentTime(canvas);

        // i counts ticks from the current hour's tick. Each pass draws tick i to the right and
        // tick -i to the left, and each side stops for good once a tick falls outside the padded
        // width.
        int i = 0;
        boolean rightFinished = true;
        boolean leftFinished = true;
        do {
            String timeStr = formatTime(hour, i);
            String timeStrToMinus = formatTime(hour, 0 - i);
            // Tick 0 sits offset pixels left of centre. Example: viewWidth 600, offset 30,
            // hourWidth 120 put tick 0 at 270 and tick 1 at 390.
            float rightX = viewWidth / 2 - offset + hourWidth * i;

            // 绘制右边部分
            if (rightFinished && rightX + getPaddingRight() + intervalRemovePaddingRight < viewWidth) {

                canvas.drawLine(rightX, scaleTop, rightX, scaleBottom, linePaint);

                textWidth = Layout.getDesiredWidth(timeStr, timePaint);
                canvas.drawText(timeStr, rightX - textWidth / 2, scaleTop - timeMargin, timePaint);
            } else {
                rightFinished = false;
            }

            // Index 0 is the same tick on both sides, so only the right side draws it.
            if (i > 0) {
                float leftX = viewWidth / 2 - offset - hourWidth * i;
                // 绘制左边部分
                if (leftFinished && leftX > getPaddingLeft() + intervalRemovePaddingLeft) {
                    canvas.drawLine(leftX, scaleTop, leftX, scaleBottom, linePaint);
                    textWidth = Layout.getDesiredWidth(timeStrToMinus, timePaint);
                    canvas.drawText(timeStrToMinus, leftX - textWidth / 2, scaleTop - timeMargin, timePaint);
                } else {
                    leftFinished = false;
                }
            }

            // Once both sides are done, a 1 px strip is drawn along the bottom edge with timePaint
            // and the loop ends.
            if (!leftFinished && !rightFinished) {
                //最下面一条线
                canvas.drawRect(0, viewHeight - 1, viewWidth, viewHeight, timePaint);
                break;
            }

            i += intervalAll + 1;
        } while (true);

        canvas.restore();
    }

    /**
     * 绘制区域，每种区域类型有各自的绘制颜色。
     *
     * @param canvas
     */
    private void drawRegions(Canvas canvas) {

        // ===求得当前时间对应的时间的一半=======
        long off = pixelsToMillis(viewWidth / 2);

        // The visible window is the centre time plus or minus half the view width. Example:
        // viewWidth 1080, hourWidth 180, ticksPerHour 1 give 540 px = 3 h on each side.
        long ct = calendar.getTimeInMillis();
        visibleStart.setTimeInMillis(ct - off);
        visibleEnd.setTimeInMillis(ct + off);
        // ================================

        // 不需要显示具体的某个时间段的时间段时的绘制
        if (!showAllRegions) {
            // Finds the first region that overlaps the window and hands it, clipped, to
            // drawRegionRange, which also draws the later visible regions.
            int count = timeShaftData.size();
            for (int i = 0; i < count; i++) {
                TimeRegion timeRegion = timeShaftData.get(i);
                Calendar recTimeStart = timeRegion.getStart();
                Calendar recTimeEnd = timeRegion.getEnd();
                int type = timeRegion.getType();

                // The region starts inside the window, so it is drawn from its own start to its
                // own end; the canvas clips anything past the right edge.
                if (visibleStart.before(recTimeStart) && visibleEnd.after(recTimeStart)) {
                    // 0----S-----E------
                    drawRegionRange(canvas, recTimeStart, recTimeEnd, i, type);
                    // drawRegionRange has already drawn every later visible region, so the scan
                    // stops at the first match.
                    break;
                } else if (visibleStart.after(recTimeStart) && visibleStart.before(recTimeEnd)) {
                    // -----S----E---
                    drawRegionRange(canvas, visibleStart, recTimeEnd, i, type);
                    break;
                } else if (visibleEnd.before(recTimeStart)) {
                    // -----S----------E---
                    drawRegionRange(canvas, recTimeStart, visibleEnd, i, type);
                    break;
                } else if (visibleStart.after(recTimeStart) && visibleEnd.before(recTimeEnd)) {
                    // -S---------E----
                    drawRegionRange(canvas, visibleStart, visibleEnd, i, type);
                    break;
                }
            }
        } else {// 需要显示具体的某个时间段的时间段时的绘制
            // drawScale calls this only for a non-empty list. The span uses the first start and
            // last end and is drawn with type 0; drawRegionRange then overlays regions from index
            // 1 on in their own colours.
            TimeRegion region0 = timeShaftData.get(0);
            TimeRegion regionN = timeShaftData.get(timeShaftData.size() - 1);

            Calendar recTimeStart = region0.getStart();
            Calendar recTimeEnd = regionN.getEnd();

            if (visibleStart.before(recTimeStart) && visibleEnd.after(recTimeStart)) {
                // 0----S-----E------
                drawRegion(canvas, recTimeStart, recTimeEnd, 0);
            } else if (visibleStart.after(recTimeStart) && visibleStart.before(recTimeEnd)) {
                // -----S----E---
                drawRegion(canvas, visibleStart, recTimeEnd, 0);
            } else if (visibleStart.before(recTimeStart) && visibleEnd.before(recTimeStart)) {
                // -----S----------E---
                drawRegion(canvas, recTimeStart, visibleEnd, 0);
            } else if (visibleStart.after(recTimeStart) && visibleEnd.before(recTimeEnd)) {
                // -S---------E----
                drawRegion(canvas, visibleStart, visibleEnd, 0);
            }
        }
    }

    /**
     * 获取时间由像素点对应的时间
     *
     * @param pixels 像素点个数
     * @return 该像素点所对应的时间
     */
    private long pixelsToMillis(float pixels) {
        // Inverse of the timeToX scale. Example: ticksPerHour 1 and hourWidth 180 px, so 540 px
        // gives 3 hours, 10800000 ms.
        return (long) (pixels / hourWidth * 3600 * 1000 / AppState2.ticksPerHour);
    }

    /**
     * 填充录像类型对应的区域颜色。只遍历可见区域
     *
     * @param canvas  画布
     * @param s       区域开始时间
     * @param e       区域结束时间
     * @param i       列表遍历循环起点
     * @param regType 标记的区域录像类型
     */
    private void drawRegionRange(Canvas canvas, Calendar s, Calendar e, int i, int regType) {
        // Fills s..e in regType, then walks regions i+1 onward, filling each with its own type.
        float left = timeToX(s);
        float right = timeToX(e);
        fillRegionRect(canvas, left, scaleTop, right, scaleBottom, regType);
        for (i++; i < timeShaftData.size(); i++) {
            TimeRegion timeRegion = timeShaftData.get(i);
            Calendar recTimeStart = timeRegion.getStart();
            Calendar recTimeEnd = timeRegion.getEnd();
            left = timeToX(recTimeStart);
            right = timeToX(recTimeEnd);
            // Stops at the first region whose start lies right of the view.
            if (left <= viewWidth) {
                fillRegionRect(canvas, left, scaleTop, right, scaleBottom, timeRegion.getType());
            } else {
                break;
            }
        }
    }

    /**
     * Type 0 matches no case in fillRegionRect, so the default region colour is used.
     */
    private void drawRegion(Canvas canvas, Calendar s, Calendar e, int i) {
        drawRegionRange(canvas, s, e, i, 0);
    }

    /**
     * 填充绘制矩形
     *
     * @param canvas  画布
     * @param left    填充左边坐标
     * @param top     填充上边坐标
     * @param right   填充右边坐标
     * @param bottom  填充底边坐标
     * @param regType 填充区域类型
     */
    private void fillRegionRect(Canvas canvas, float left, float top, float right, float bottom, int regType) {
        // Types 1, 2 and 3 map to alarm, manual and timer colours; any other value, including 0,
        // uses the default colour.
        int colorId;
        switch (regType) {
            case 1:
                colorId = R.color.playback_scale_shaft_time_region_alarm;
                break;
            case 2:
                colorId = R.color.playback_scale_shaft_time_region_manual;
                break;
            case 3:
                colorId = R.color.playback_scale_shaft_time_region_timer;
                break;
            default:
                colorId = R.color.playback_scale_shaft_time_region_default;
        }
        regionPaint.setColor(getContext().getResources().getColor(colorId));
        canvas.drawRect(left, top, right, bottom, regionPaint);
    }

    private float timeToX(Calendar recTimeStart) {
        // Positive for times before the centre, which therefore land left of viewWidth / 2.
        long interval = this.calendar.getTimeInMillis() - recTimeStart.getTimeInMillis();
        // Times before the centre time map left of viewWidth / 2. Example: ticksPerHour 2 and
        // hourWidth 120 px, so 30 minutes earlier is 0.5 * 2 * 120 = 120 px left of centre.
        double left = viewWidth / 2 - interval * 1.0 / 3600 / 1000 * AppState2.ticksPerHour * hourWidth;
        return (float) left;
    }

    /**
     * 绘制中间的当前时间文本
     */
    private void drawCurrentTime(Canvas canvas) {
        // hour has been brought into 0–23 and the day adjusted above, so after these sets calendar
        // holds the time on display; notifyCalendarChanged hands this same object to the listener.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        String timeStr = formatClock(calendar.getTime());
        textWidth = Layout.getDesiredWidth(timeStr, timePaint);
        Rect bounds = new Rect();
        // Only the first character is measured; its height sets the baseline for both the time and
        // the date text.
        centerTimePaint.getTextBounds(timeStr, 0, 1, bounds);
        // The time text starts 15 dp right of the centre line, with its baseline a tenth of the
        // view height below that character height.
        canvas.drawText(timeStr, viewWidth / 2 + dpToPx(15), bounds.height() + getHeight() * 1 / 10, centerTimePaint);

        drawDate(canvas, bounds.height());
    }

    /**
     * 绘制中间的当前日期文本
     */
    private void drawDate(Canvas canvas, int baseHeight) {
        String date = formatDate(calendar.getTime());
        textWidth = Layout.getDesiredWidth(date, centerTimePaint);
        // Right-aligned so the date ends 35 dp left of the centre line, on the same baseline as
        // the time.
        canvas.drawText(date, viewWidth / 2 - textWidth - dpToPx(35), baseHeight + getHeight() * 1 / 10, centerTimePaint);
    }

    /**
     * 根据偏移值更新分钟和秒
     */
    private void updateMinuteSecond() {
        // 60 / AppState2.ticksPerHour is integer division: 60, 30 or 5 minutes per tick at 1, 2
        // and 12 ticks per hour. Example: ticksPerHour 12 and offset 2.5 ticks give f = 12.5,
        // which is 12 minutes 30 seconds.
        float f = offset / hourWidth * (60 / AppState2.ticksPerHour);
        minute = (int) f;
        second = (int) ((f - minute) * 60);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();

        // One tracker collects every event of a gesture so handleRelease can read the release
        // velocity.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running fling so the finger takes over from where it left the ruler.
                scroller.forceFinished(true);

                lastX = x;
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left makes dx positive and moves time forward. Example: lastX
                // 300 and x 280 give dx 20, so offset grows by 20 px.
                int dx = (int) (lastX - x);
                offset += dx;
                applyOffset();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onScrollStopped();
                handleRelease(event);
                // lastX is left as onScrollStopped set it (0), which is where a fling begins.
                return false;
        }

        lastX = x;
        return true;
    }

    /**
     * 拖动时间轴，偏移值超过一个小时的宽度时增减小时，使偏移值保持在一个小时的范围内。
     */
    private void applyOffset() {
        // f is the offset in hours. One hour is hourWidth * AppState2.ticksPerHour pixels.
        float f = offset / hourWidth / AppState2.ticksPerHour;
        // i is whole hours, truncated toward zero. Example: hourWidth 120, ticksPerHour 1, offset
        // 250 give i 2, so hour +2 and offset 10. Offset -30 gives i 0, taking the negative
        // branch: hour -1 and offset 90.
        int i = (int) f;
        if (i >= 1f) {
            hour += i;
            offset -= i * hourWidth * AppState2.ticksPerHour;
        } else if (offset < 0) {
            hour += i - 1;
            offset -= (i - 1) * hourWidth * AppState2.ticksPerHour;
        }

        // The redraw brings hour into range and recomputes minute and second from the new offset.
        postInvalidate();
    }

    /**
     * 抬起手指，若速度太小，直接更新数据，否则进入滚动动画，更新由事件来完成
     */
    private void handleRelease(MotionEvent event) {
        // Velocity in pixels per second, capped at 1500.
        velocityTracker.computeCurrentVelocity(1000, 1500);
        // 手指拖动时水平方向的速率
        float xVelocity = velocityTracker.getXVelocity();
        if (Math.abs(xVelocity) > minFlingVelocity) {
            // The fling starts at x 0 with no bounds; a rightward swipe raises currX, which
            // computeScroll turns into a smaller offset, the same direction as a drag.
            scroller.fling(0, 0, (int) (xVelocity), 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        } else {
            // A slow release reports the time at once and clears touching.
            notifyCalendarChanged();
        }
    }

    /**
     * Runs on every release and again when a fling ends, so a fling reports the hour twice.
     */
    private void onScrollStopped() {
        lastX = 0;

        // 通知小时变化
        notifyHourChanged();

        postInvalidate();
    }

    /**
     * 时间变化通知。
     */
    private void notifyHourChanged() {
        if (valueChangeListener != null) {
            valueChangeListener.onHourChanged(hour);
        }
    }

    private void notifyCalendarChanged() {
        // Clearing touching lets setCalendar and setData take effect again.
        touching = false;
        if (valueChangeListener != null) {
            // The listener receives the view's own calendar object, not a copy.
            valueChangeListener.onTimeChanged(calendar);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // The view calls computeScroll while drawing, so each animation frame moves offset and
        // asks for the next redraw.
        if (scroller.computeScrollOffset()) {
            // The fling is over once currX reaches finalX; only then is the final time reported.
            if (scroller.getCurrX() == scroller.getFinalX()) {
                onScrollStopped();
                // 滚动结束，通知scroll数据变化 to Calendar
                notifyCalendarChanged();
            } else {
                int currX = scroller.getCurrX();
                // Same sign rule as a drag: a rising currX lowers offset.
                offset += lastX - currX;

                applyOffset();

                lastX = currX;
            }
        }
    }

    /**
     * 计算时分，分隔小时分钟计算
     *
     * @param hour   hour
     * @param minute 刻度序号
     * @return time
     */
    @SuppressWarnings({"JavaDoc", "unused"})
    private String formatTime(int hour, int minute) {
        // The tick index is turned into hour and minute at 60 / ticksPerHour minutes per tick.
        // Example: ticksPerHour 12, hour 9, tick -1 gives f of about 8.92, so hour 8. Minute of hour
        // -5 becomes 55, giving "08:55".
        float f = hour + (float) minute / AppState2.ticksPerHour;
        hour = (int) (f < 0 ? f + 24 : f) % 24;
        // Integer minutes for the tick. Example: ticksPerHour 2, tick 3 gives 90 % 60 = 30.
        int minuteOfHour = (minute * 60 / AppState2.ticksPerHour) % 60;

        if (minuteOfHour < 0) {
            minuteOfHour = 60 + minuteOfHour;
        }

        String hh = String.valueOf(hour), mm;

        // Only ticksPerHour 1, 2 and 12 produce a label. Any other value returns an empty string.
        switch (AppState2.ticksPerHour) {
            case 1:
                // 小时
                if (hh.length() == 1) {  // 小时是1位数字
                    return "0" + hh + ":00";
                } else if (hh.length() == 2) {  // 小时是2位数字
                    return hh + ":00";
                }

                break;

            case 2:
                // Tick parity picks the half hour. Negative odd indices give -1 here and so also
                // take the :30 branch.
                if (minute % 2 == 0) {  // 偶数间隔，即 10:00
                    if (hh.length() == 1) {  // 小时是1位数字
                        return "0" + hh + ":00";
                    } else if (hh.length() == 2) {  // 小时是2位数字
                        return hh + ":00";
                    }
                } else {  // 即 10:30
                    if (hh.length() == 1) {  // 小时是1位数字
                        return "0" + hh + ":30";
                    } else if (hh.length() == 2) {  // 小时是2位数字
                        return hh + ":30";
                    }
                }

                break;

            case 12:  // 每5分钟一个刻度
                // Single-digit minutes get a leading zero, so 5 becomes "05".
                mm = String.valueOf(minuteOfHour);
                if (hh.length() == 1) {
                    if (mm.length() == 1) {  // 09:05
                        return "0" + hh + ":0" + mm;
                    } else if (mm.length() == 2) {  // 09:15
                        return "0" + hh + ":" + mm;
                    }
                } else if (hh.length() == 2) {
                    if (mm.length() == 1) {  // 分钟是1位数字, 19:05
                        return hh + ":0" + mm;
                    } else if (mm.length() == 2) {  // 分钟是2位数字, 19:15
                        return hh + ":" + mm;
                    }
                }

                break;

            default:
                break;
        }

        return "";
    }

    /**
     * Description:dp转px
     *
     * @param dp dp值
     * @return 转换得到的px值
     */
    @SuppressWarnings("all")
    private int dpToPx(float dp) {
        // Delegates to DensityUtil with this view's context.
        return DensityUtil.dpToPx(getContext(), dp);
    }

    /**
     * Description:sp转px
     *
     * @param sp sp值
     * @return 转换得到的px值
     */
    @SuppressWarnings("all")
    private int spToPx(float sp) {
        return DensityUtil.spToPx(getContext(), sp);
    }

    /**
     * 格式化日期，输出yyyy-MM-dd格式日期.
     *
     * @param date 指定要格式化的日期,不可为空.
     * @return 格式化结果
     */
    public String formatDate(Date date) {
        // Date line drawn left of the centre line.
        return DateUtil.format(date, "yyyy-MM-dd");
    }

    /**
     * 格式化日期，输出HH:mm:ss格式时间.
     *
     * @param date 指定要格式化的日期,不可为空.
     * @return 格式化结果
     */
    public String formatClock(Date date) {
        // Time line drawn right of the centre line.
        return DateUtil.format(date, "HH:mm:ss");
    }

    /**
     * onHourChanged passes the int hour widened to float; onTimeChanged fires after a slow release
     * or at the end of a fling.
     */
    public interface ValueChangeListener {
        /**
         * 小时变化回调
         */
        void onHourChanged(float hour);

        /**
         * 滚动结束更新时间后的回调
         *
         * @param calendar 对应时间
         */
        void onTimeChanged(Calendar calendar);
    }
}
