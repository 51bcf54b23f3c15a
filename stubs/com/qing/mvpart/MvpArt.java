/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * MvpArt: the library-wide settings holder; setMode(int) records the mode the app runs in.
 */
package com.qing.mvpart;

public class MvpArt {
    private static final MvpArt INSTANCE = new MvpArt();
    private int mode;

    public static MvpArt getInstance() {
        return INSTANCE;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
