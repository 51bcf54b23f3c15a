/*
 * Marker contract for the alarm setting presenter, adding nothing beyond Presenter.
 */
package com.taltalia.eye.alarm.contract;

import com.qing.mvpart.mvp.Presenter;

public interface AlarmSettingContract extends Presenter {
}
