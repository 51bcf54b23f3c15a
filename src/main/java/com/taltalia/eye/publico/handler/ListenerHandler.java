/*
 * Main-thread Handler that turns numbered messages into Listener callbacks, so results produced on
 * worker threads reach the UI thread.
 */
package com.taltalia.eye.publico.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taltalia.eye.publico.listener.Listener;

/**
 * Hands messages sent with MessageUtil to a Listener on the main thread: 0 start, 1 success,
 * 2 half data, 3 little data, 8 search result (as success), -1 failure. The payload is the Bundle value "result".
 */
public class ListenerHandler extends Handler {

    private final Listener listener;

    public ListenerHandler(Listener listener) {
        // Binding to the main looper, whichever thread builds the handler, makes every callback
        // run on the UI thread.
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (listener == null) return;
        // peekData avoids creating an empty Bundle when none was attached; without data the result
        // passed on is null.
        Object result = msg.peekData() == null ? null : msg.getData().getSerializable("result");
        // Codes not listed here are dropped silently, and this handler never calls onComplete.
        switch (msg.what) {
            case 0:
                listener.onStart();
                break;
            case 1:
            case 8:
                listener.onSuccess(result);
                break;
            case 2:
                listener.onHalfData(result);
                break;
            case 3:
                listener.onLittleData(result);
                break;
            case -1:
                listener.onFailure(result);
                break;
        }
    }
}
