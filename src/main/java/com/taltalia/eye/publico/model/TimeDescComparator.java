/*
 * Raw Comparator that sorts TimedItem objects by their time strings, latest first, using reversed
 * lexical order.
 */
package com.taltalia.eye.publico.model;

import java.util.Comparator;

/**
 * 按时间降序排序Comparator
 */

public class TimeDescComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // Any argument that is not a TimedItem throws ClassCastException.
        return compareByTime((TimedItem) o1, (TimedItem) o2);
    }

    public int compareByTime(TimedItem left, TimedItem right) {
        // Arguments are swapped: for left "a" and right "b" the result is positive, so "b" sorts
        // first.
        return right.getTime().compareTo(left.getTime());
    }
}
