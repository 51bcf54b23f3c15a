/*
 * Base type supplying the time string that TimeDescComparator orders by.
 */
package com.taltalia.eye.publico.model;

public abstract class TimedItem {

    public abstract String getTime();
}
