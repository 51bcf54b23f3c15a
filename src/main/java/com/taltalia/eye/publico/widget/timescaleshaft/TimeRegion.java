/*
 * Holds one playback interval as a start and end Calendar plus an integer recording type, which
 * TimeScaleShaft reads to place and colour rectangles on its time axis.
 */
package com.taltalia.eye.publico.widget.timescaleshaft;

import com.Player.Core.PlayerQueryFile;

import java.util.Calendar;

/**
 * 视频回放时间轴区间，主要用来记录回放区间的起始时间以及回放类型
 */
public class TimeRegion {
    private Calendar start, end;
    private int type;

    public TimeRegion(Calendar start, Calendar end, int type) {
        this.start = start;
        this.end = end;
        this.type = type;
    }

    /**
     * Both ends are taken from the clock at construction.
     */
    public TimeRegion() {
        this(Calendar.getInstance(), Calendar.getInstance(), PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL);
    }

    public Calendar getStart() {
        return start;
    }

    public Calendar getEnd() {
        return end;
    }

    public int getType() {
        return type;
    }

}
