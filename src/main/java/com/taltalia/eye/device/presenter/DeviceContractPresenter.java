/*
 * Device presenter that only forwards its model and view to BasePresenter and adds no behaviour of
 * its own.
 */
package com.taltalia.eye.device.presenter;

import com.qing.mvpart.base.BasePresenter;
import com.taltalia.eye.device.contract.DeviceContract;

public class DeviceContractPresenter extends BasePresenter<DeviceContract.DeviceModel, DeviceContract.DeviceView> implements DeviceContract.DevicePresenter {

    public DeviceContractPresenter(DeviceContract.DeviceModel model, DeviceContract.DeviceView view) {
        super(model, view);
    }
}
