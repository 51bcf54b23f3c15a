/*
 * Empty presenter for the alarm setting screen that passes null as the model argument to
 * BasePresenter. Its constructor is protected, so it can only be created through a subclass.
 */
package com.taltalia.eye.alarm.presenter;

import com.qing.mvpart.mvp.BasePresenter;
import com.taltalia.eye.alarm.contract.AlarmSettingContract;
import com.taltalia.eye.alarm.contract.AlarmSettingView;

public class AlarmSettingPresenter extends BasePresenter<Object, AlarmSettingView> implements AlarmSettingContract {
    protected AlarmSettingPresenter() {
        super(null);
    }
}
