/*
 * Marker contract for the alarm management presenter, adding nothing beyond Presenter.
 */
package com.taltalia.eye.alarm.contract;

import com.qing.mvpart.mvp.Presenter;

public interface AlarmManagementContract extends Presenter {
}
