/*
 * Contract for asynchronous request results; ListenerHandler calls every method here except
 * onComplete, and always on the main thread.
 */
package com.taltalia.eye.publico.listener;

/**
 * Result callbacks of an asynchronous request. Failures carry a message (String) or a code.
 */
public interface Listener {
    void onStart();

    void onSuccess(Object data);

    void onFailure(Object error);

    /** A first part of a list that arrives in batches. */
    void onHalfData(Object data);

    /** A small batch of a list that arrives in batches. */
    void onLittleData(Object data);

    void onComplete();
}
