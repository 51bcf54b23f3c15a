/*
 * Device-search presenter bound to DeviceSearchView, with no members of its own; its protected
 * constructor hands null to BasePresenter.
 */
package com.taltalia.eye.device.presenter;

import com.qing.mvpart.base.BasePresenter;
import com.taltalia.eye.device.contract.DeviceSearchPresenter;
import com.taltalia.eye.device.contract.DeviceSearchView;

public class DeviceSearchPresenterImpl extends BasePresenter<Object, DeviceSearchView> implements DeviceSearchPresenter {
    protected DeviceSearchPresenterImpl() {
        super(null);
    }
}
