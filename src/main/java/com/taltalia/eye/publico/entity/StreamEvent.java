/*
 * Mutable holder of one stream type number, readable and writable through its public field.
 */
package com.taltalia.eye.publico.entity;

/**
 * A stream change passed from the bottom menu to the live view.
 */
public class StreamEvent {
    public int streamType;

    public StreamEvent(int streamType) {
        this.streamType = streamType;
    }
}
