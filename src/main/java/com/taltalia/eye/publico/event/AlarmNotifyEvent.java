/*
 * Immutable EventBus message whose single flag is fixed at construction; subscribers read it
 * through isShowAlarm to show or clear the badge.
 */
package com.taltalia.eye.publico.event;

/**
 * Posted on EventBus: true when a new alarm push arrived (the menu shows its badge), false when
 * the alarm page has been opened.
 */
public class AlarmNotifyEvent {
    private final boolean showAlarm;

    public AlarmNotifyEvent(boolean showAlarm) {
        this.showAlarm = showAlarm;
    }

    public boolean isShowAlarm() {
        return showAlarm;
    }
}
