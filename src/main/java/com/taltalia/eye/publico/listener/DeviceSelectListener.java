/*
 * Callback pair a device or channel list calls as items are checked and unchecked, passing the
 * affected DeviceInfo.
 */
package com.taltalia.eye.publico.listener;

import com.taltalia.eye.entity.DeviceInfo;

/**
 * 设备/通道勾选回调
 */
public interface DeviceSelectListener {
    /**
     * @return false to refuse the selection
     */
    boolean onSelect(DeviceInfo device);

    void onDeselect(DeviceInfo device);
}
