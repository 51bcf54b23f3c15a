/*
 * Marker view contract for the alarm setting screen, adding nothing beyond BaseView.
 */
package com.taltalia.eye.alarm.contract;

import com.qing.mvpart.mvp.BaseView;

public interface AlarmSettingView extends BaseView {
}
