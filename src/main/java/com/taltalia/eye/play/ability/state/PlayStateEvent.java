/*
 * Immutable carrier of a playback status. It holds a state code plus either play state, position,
 * frame rate and bit rate, or an enabled flag, depending on which constructor builds it. Readers
 * only call the getters, and nothing changes after construction.
 */
package com.taltalia.eye.play.ability.state;

/**
 * Read-only holder of a play state event with no setters, so values are fixed at construction.
 */
public class PlayStateEvent {

    private int state;
    private int playState;
    private int position;
    private int frameRate;
    private int bitRate;
    private boolean enabled;

    public PlayStateEvent() {
    }

    /**
     * Sets only the state code, so the four numeric getters return 0 and isEnabled returns false.
     */
    public PlayStateEvent(int state) {
        this.state = state;
    }

    /**
     * Fields a constructor does not set keep their defaults: the four values 0, enabled false.
     */
    public PlayStateEvent(int state, int playState, int position, int frameRate, int bitRate) {
        this.state = state;
        this.playState = playState;
        this.position = position;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
    }

    /**
     * Builds on/off events: every numeric value except state stays 0.
     */
    public PlayStateEvent(int state, boolean enabled) {
        this.state = state;
        this.enabled = enabled;
    }

    public int getState() {
        return state;
    }

    public int getPlayState() {
        return playState;
    }

    public int getPosition() {
        return position;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getBitRate() {
        return bitRate;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
