/*
 * Marker presenter interface for the device list, adding nothing to Presenter.
 */
package com.taltalia.eye.device.contract;

import com.qing.mvpart.base.Presenter;

public interface DeviceListPresenter extends Presenter {

}
