/*
 * Abstract Runnable base whose only state is a public window index set by its constructor.
 */
package com.taltalia.eye.play.callback;

public abstract class IndexedTask implements Runnable {
    public int index = -1;
    public IndexedTask(int index) {
        this.index = index;
    }

}
