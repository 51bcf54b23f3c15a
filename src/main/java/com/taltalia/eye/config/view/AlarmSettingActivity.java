/*
 * Shows six alarm preferences from UserManager as checkboxes and writes each change back to
 * UserManager as soon as a box is toggled. One listener, this activity, serves all six boxes and
 * picks the setter by comparing the sender with the stored fields. The badge box is inverted both
 * on load and on save.
 */
package com.taltalia.eye.config.view;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.util.UserManager;

/**
 * 报警提醒设置：通知开关、免打扰、屏蔽、声音、振动和菜单红点，改动即保存
 */
public class AlarmSettingActivity extends TitlebarBaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Kept mainly so onCheckedChanged can tell which box fired by comparing identities.
     */
    private CheckBox cbNotify, cbMute, cbBlock, cbSound, cbVibrate, cbBadge;

    @Override
    public int getLayoutId() {
        return R.layout.config_activity_alarm_setting;
    }

    @Override
    public Presenter createPresenter() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(getString(R.string.config_alarm_setting));
    }

    @Override
    public void initView() {
        UserManager user = UserManager.getInstance();
        cbNotify = bind(R.id.cb_config_alarm_notify, user.isAlarmNotificationEnabled());
        cbMute = bind(R.id.cb_config_alarm_mute, user.isAlarmNotificationMuted());
        cbBlock = bind(R.id.cb_config_alarm_block, user.isAlarmNotificationBlocked());
        cbSound = bind(R.id.cb_config_alarm_sound, user.isSoundEnabled());
        cbVibrate = bind(R.id.cb_config_alarm_vibrate, user.isVibrateEnabled());
        // The box reads "show the badge", the preference is "badge disabled".
        cbBadge = bind(R.id.cb_config_alarm_badge, !user.isAlarmBadgeDisabled());
    }

    /**
     * The checked state is set before the listener is attached, so loading the stored values does
     * not fire onCheckedChanged and write them straight back.
     */
    private CheckBox bind(int id, boolean checked) {
        CheckBox box = findViewById(id);
        box.setChecked(checked);
        box.setOnCheckedChangeListener(this);
        return box;
    }

    @Override
    public void initListener() {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        UserManager user = UserManager.getInstance();
        // Identity comparison works because each field holds the exact view bound above, and a box
        // not bound here falls through and changes nothing.
        if (buttonView == cbNotify) {
            user.setAlarmNotificationEnabled(isChecked);
        } else if (buttonView == cbMute) {
            user.setAlarmNotificationMuted(isChecked);
        } else if (buttonView == cbBlock) {
            user.setAlarmNotificationBlocked(isChecked);
        } else if (buttonView == cbSound) {
            user.setSoundEnabled(isChecked);
        } else if (buttonView == cbVibrate) {
            user.setVibrateEnabled(isChecked);
        } else if (buttonView == cbBadge) {
            // Inverted to match the load, so checking the box stores badge disabled as false.
            user.setAlarmBadgeDisabled(!isChecked);
        }
    }
}
