/*
 * An immutable pair of a chosen step and the thumb position it came from, both fixed at
 * construction.
 */
package com.taltalia.eye.entity;

/**
 * A step picked on the PTZ step seekbar, with the thumb position it was picked at.
 */
public class SeekSelection {
    private final int step;
    private final int position;

    public SeekSelection(int step, int position) {
        this.step = step;
        this.position = position;
    }

    public int getStep() {
        return step;
    }
}
