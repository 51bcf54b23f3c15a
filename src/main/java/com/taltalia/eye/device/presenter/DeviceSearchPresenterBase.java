/*
 * Search-list presenter typed on Object for model and view; its protected constructor hands null
 * to BasePresenter.
 */
package com.taltalia.eye.device.presenter;

import com.qing.mvpart.base.BasePresenter;
import com.taltalia.eye.device.contract.DeviceSearchListPresenter;

public class DeviceSearchPresenterBase extends BasePresenter<Object, Object> implements DeviceSearchListPresenter{
    protected DeviceSearchPresenterBase() {
        super(null);
    }



}
