/*
 * Device-list presenter with no members of its own; its protected constructor hands null to
 * BasePresenter.
 */
package com.taltalia.eye.device.presenter;

import com.qing.mvpart.base.BasePresenter;
import com.taltalia.eye.device.contract.DeviceListPresenter;
import com.taltalia.eye.device.contract.DeviceListView;

public class DeviceListPresenterImpl extends BasePresenter<Object, DeviceListView> implements DeviceListPresenter {
    protected DeviceListPresenterImpl() {
        super(null);
    }


}
