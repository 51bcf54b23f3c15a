/*
 * Holds one playback speed as a mode and factor pair with a display label. There are no setters,
 * so a value stays fixed after construction. Two speeds count as the same when mode and factor are
 * equal.
 */
package com.taltalia.eye.playback.model.entity;

/**
 * 倍速信息
 */

public class PlaybackSpeed {

    /**
     * Shared default (mode 0, factor 0), returned by SpeedAdapter when it has no speed array.
     */
    public final static PlaybackSpeed NORMAL = new PlaybackSpeed();

    private int mode;
    private int factor;
    private String label = "";

    public PlaybackSpeed(int mode, int factor, String label) {
        this.mode = mode;
        this.factor = factor;
        this.label = label;
    }

    public PlaybackSpeed() {
        this(0, 0, "normal playback");
    }

    public int getMode() {
        return mode;
    }

    public int getFactor() {
        return factor;
    }

    public String getLabel() {
        return label;
    }

    /**
     * 是否和传入倍速一样
     * @return true-一致，false-不一致
     */
    public boolean isSameSpeed(PlaybackSpeed other) {
        // Null gives false. The label is not compared.
        return other != null
                && mode == other.mode
                && factor == other.factor;
    }

}
