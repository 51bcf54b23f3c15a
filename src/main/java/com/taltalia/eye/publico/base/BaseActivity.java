/*
 * Base activity for MVP screens built on QActivity. When the view is initialised it either
 * restarts the app into StartActivity because the language changed, or configures the ImmersionBar
 * status bar and the date locale. It implements the BaseView loading-dialog and toast calls and
 * reapplies the date locale on resume and on configuration changes. When it is the only activity
 * on the stack, back asks for confirmation before finishing.
 */
package com.taltalia.eye.publico.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.golite.eye.R;
import com.gyf.barlibrary.ImmersionBar;
import com.qing.mvpart.mvp.BaseView;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.base.QActivity;
import com.qing.mvpart.util.LogUtil;
import com.qing.mvpart.util.ToastUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.main.view.StartActivity;
import com.taltalia.eye.publico.util.DateUtil;
import com.taltalia.eye.publico.util.LanguageUtil;

/**
 * 基础Activity
 * 1、加入沉浸式状态栏
 */
public abstract class BaseActivity<P extends Presenter> extends QActivity<P> implements BaseView {

    private ImmersionBar immersionBar;

    private ProgressDialog loadingDialog;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        // 监测到语言变化后重启app
        if (LanguageUtil.hasLanguageChanged(this)) {
            // The restart goes through App, back to StartActivity.
            App.getInstance().restartApp(this, StartActivity.class);
            // Returning here skips status bar and locale setup, so immersionBar stays null;
            // onDestroy checks for that.
            return;
        }
        // 创建沉浸式状态栏
        immersionBar = ImmersionBar.with(this).
                statusBarDarkFont(isStatusBarDark(), 0.2f);
        // isStatusBarDark is overridable, so this logs which value the subclass chose.
        LogUtil.print("TAG21", "isStatusBarDark = " + isStatusBarDark());

        // Android 6.0以下设置fitsSystemWindows属性
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 the root view is told to fit system windows, keeping content out from
            // under the status bar.
            immersionBar.fitsSystemWindows(true);
        }
        // init applies everything configured above, so it has to come after the fitsSystemWindows
        // call.
        immersionBar.init();
        // 设置时间语言
        DateUtil.setDateLocale(this);
    }

    @Override
    protected void onRestartRequired() {
        App.getInstance().restartApp(this, StartActivity.class);
    }

    @Override
    public void showLoading() {
        // The dialog is created lazily and can still be null if context is unset, hence the null
        // check.
        createLoadingDialog();
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
            // The custom layout is set after show(), once the dialog has built its own views, so
            // that it replaces the default spinner content.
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
        // Only one dialog is ever built per activity and then reused. Creation is skipped while
        // the inherited context is null.
        if (loadingDialog == null && context != null) {
            loadingDialog = new ProgressDialog(context, R.style.public_dialog_load);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setCanceledOnTouchOutside(false);
            // Back can dismiss the dialog, but a touch outside it cannot.
            loadingDialog.setCancelable(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume so date formatting follows the current locale after returning
        // from elsewhere.
        DateUtil.setDateLocale(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DateUtil.setDateLocale(this);
    }

    /**
     * 是否是深色的状态栏
     */
    public boolean isStatusBarDark() {
        // Default used when configuring the bar. Subclasses override it, as TitlebarBaseActivity
        // does from its bar colour.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (immersionBar != null) {
            // immersionBar is only non-null when onInitView got past the language check.
            immersionBar.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // A stack size of 1 means closing this activity would leave the app, so the user confirms
        // first. Only the positive button finishes.
        if (App.getInstance().getActivityStack().size() == 1) {
            new MaterialDialog.Builder(this)
                    .title(R.string.isExit)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    }).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }
}
