/*
 * Immutable EventBus message carrying one DeviceInfo fixed at construction; a null device is
 * stored without any check.
 */
package com.taltalia.eye.publico.event;

import com.taltalia.eye.entity.DeviceInfo;

/**
 * Posted on EventBus after a device was added or changed.
 */
public class DeviceUpdateEvent {
    private final DeviceInfo device;

    public DeviceUpdateEvent(DeviceInfo device) {
        this.device = device;
    }

    public DeviceInfo getDevice() {
        return device;
    }
}
