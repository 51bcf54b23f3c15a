/*
 * Marker view contract for the alarm management screen, adding nothing beyond BaseView.
 */
package com.taltalia.eye.alarm.contract;

import com.qing.mvpart.mvp.BaseView;

public interface AlarmManagementView extends BaseView {
}
