/*
 * Marker view interface for the device list, adding nothing to View.
 */
package com.taltalia.eye.device.contract;

import com.qing.mvpart.base.View;

public interface DeviceListView extends View {

}
