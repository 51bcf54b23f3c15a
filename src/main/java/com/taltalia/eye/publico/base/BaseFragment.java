/*
 * Fragment counterpart of BaseActivity, with the same lazy loading dialog and toast calls. It adds
 * an ImmersionBar that subclasses opt into through useImmersionBar. The bar is created in
 * onViewCreated, re-initialised when the fragment is shown again after being hidden, and destroyed
 * with the fragment. Each resume also sets the host activity's orientation from the shared
 * AppState2.isOrientationAuto flag.
 */
package com.taltalia.eye.publico.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.golite.eye.R;
import com.gyf.barlibrary.ImmersionBar;
import com.qing.mvpart.mvp.BaseView;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.base.QFragment;
import com.qing.mvpart.util.ToastUtil;
import com.taltalia.eye.publico.config.AppState2;

/**
 * 基础Fragment
 * 1、加入沉浸式状态栏
 */

public abstract class BaseFragment<P extends Presenter> extends QFragment<P> implements BaseView {

    protected ImmersionBar immersionBar;

    private ProgressDialog loadingDialog;

    @Nullable
    @Override
    public Activity getHostActivity() {
        // Null while the fragment is not attached to an activity.
        return super.getActivity();
    }

    @Override
    public void showLoading() {
        // The dialog may still be null if context was not available, so showing is guarded.
        createLoadingDialog();
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
            loadingDialog.setContentView(R.layout.publico_load_dialog);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showToast(String s) {
        ToastUtil.show(s);
    }

    @Override
    public void showToast(int resId) {
        ToastUtil.show(resId);
    }

    private void createLoadingDialog() {
        // Built once on first use and reused afterwards.
        if (loadingDialog == null && context != null) {
            loadingDialog = new ProgressDialog(context, R.style.public_dialog_load);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Off by default, in which case immersionBar stays null and the hide/show and destroy
        // hooks skip it.
        if (useImmersionBar()) initImmersionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Applied on every resume because the flag is global and may have changed on another
            // screen. True lets the system pick the orientation, false locks portrait.
            if (AppState2.isOrientationAuto) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-initialises the bar when a hidden fragment becomes visible again, since another
        // screen may have changed the bar's settings in the meantime.
        if (!hidden && immersionBar != null) {
            immersionBar.init();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    protected void initImmersionBar() {
        // The bar is bound to this fragment, with keyboard handling turned on and the KitKat
        // navigation bar option turned off.
        immersionBar = ImmersionBar.with(this);
        immersionBar.keyboardEnable(true)
                .navigationBarWithKitkatEnable(false)
                .init();
    }

    protected boolean useImmersionBar() {
        // Subclasses return true to get initImmersionBar called from onViewCreated.
        return false;
    }
}
