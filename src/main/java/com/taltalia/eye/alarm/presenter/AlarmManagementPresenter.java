/*
 * Empty presenter for alarm management that passes null as the model argument to BasePresenter.
 * Its constructor is protected, so it can only be created through a subclass.
 */
package com.taltalia.eye.alarm.presenter;

import com.qing.mvpart.mvp.BasePresenter;
import com.taltalia.eye.alarm.contract.AlarmManagementContract;
import com.taltalia.eye.alarm.contract.AlarmManagementView;

public class AlarmManagementPresenter extends BasePresenter<Object, AlarmManagementView> implements AlarmManagementContract {
    protected AlarmManagementPresenter() {
        super(null);
    }
}
