/*
 * Shows the app name and its version name on a title-bar screen that has no presenter and no
 * listeners.
 */
package com.taltalia.eye.config.view;

import android.os.Bundle;
import android.widget.TextView;

import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.util.AppUtils;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;

/**
 * 关于：应用名称和版本号
 */
public class AboutActivity extends TitlebarBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.config_activity_about;
    }

    @Override
    public Presenter createPresenter() {
        // No presenter is needed, because the screen only reads resources and the package version.
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(getString(R.string.config_about));
    }

    /**
     * Fills both texts once at setup: the name from app_name, and the version name from AppUtils
     * placed into the config_about_version format string.
     */
    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_config_about_app_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.tv_config_about_version)).setText(getString(R.string.config_about_version, AppUtils.getVersionName(this)));
    }

    @Override
    public void initListener() {
    }
}
