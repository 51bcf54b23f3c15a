/*
 * Lets the user pick a PTZ step on a MySeekbar and saves it to UserManager when the screen pauses.
 * The choice travels through the static MySeekbar.lastSelection rather than through a listener, so
 * this screen clears it at start and again after saving.
 */
package com.taltalia.eye.config.view;

import android.os.Bundle;

import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.taltalia.eye.entity.SeekSelection;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.publico.widget.MySeekbar;

/**
 * 云台步长设置：MySeekbar 选 1 到 8，离开页面时保存最后一次拖动的步长（滑块位置由步长得出）
 */
public class PtzStepActivity extends TitlebarBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.config_activity_ptz_step;
    }

    @Override
    public Presenter createPresenter() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(getString(R.string.config_ptz_step));
        // Cleared so that a selection left over from another screen using MySeekbar is not saved
        // here.
        MySeekbar.lastSelection = null;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Step 0 means the bar was tapped without a drag: nothing was chosen.
        SeekSelection selection = MySeekbar.lastSelection;
        // Saving on pause keeps the step however the screen is left, and a null selection saves
        // nothing.
        if (selection != null && selection.getStep() > 0) {
            UserManager.getInstance().setPtzStep(selection.getStep());
            // Reset after saving, so a later pause without a new drag does not save the same value
            // again.
            MySeekbar.lastSelection = null;
        }
    }
}
