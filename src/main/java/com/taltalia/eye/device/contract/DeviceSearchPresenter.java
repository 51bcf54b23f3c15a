/*
 * Marker presenter interface for device search, adding nothing to Presenter.
 */
package com.taltalia.eye.device.contract;

import com.qing.mvpart.base.Presenter;

public interface DeviceSearchPresenter extends Presenter {
}
