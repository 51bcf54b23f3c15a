/*
 * Abstract adapter whose methods all default to empty bodies. Each menu overrides only the events
 * it shows, and a call to a method it does not override does nothing.
 */
package com.taltalia.eye.publico.listener.impl;

import com.taltalia.eye.playback.model.entity.PlaybackSpeed;
import com.taltalia.eye.publico.entity.StreamEvent;

/**
 * Page → menu callbacks; every menu overrides only what it shows.
 */
public abstract class MenuOperationListener {
    public void onRecordStateChanged(boolean recording) {}

    public void onSoundStateChanged(boolean soundOn) {}

    public void onTalkStateChanged(boolean talking) {}

    public void onPlayStateChanged(boolean playing) {}

    public void onPanelClosed(boolean closed) {}

    public void requestRecordState(boolean state) {}

    public void onForwardSpeedChanged(PlaybackSpeed speed) {}

    public void onRewindSpeedChanged(PlaybackSpeed speed) {}

    public void onWindowNumChanged(int windowNum) {}

    /**
     * The stream change comes in two forms, a raw number here and a StreamEvent in onStreamEvent;
     * a menu must override whichever one its page calls.
     */
    public void onStreamChanged(int stream) {}

    public void onStreamEvent(StreamEvent event) {}

    public void onCorridorModeChanged(boolean proportion) {}

    public void onSmartLightModeChanged(int mode) {}

    public void onPtzStateChanged(boolean ptzOpened) {}
}
