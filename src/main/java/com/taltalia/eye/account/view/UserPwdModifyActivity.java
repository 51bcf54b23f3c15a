/*
 * Lets the signed-in user change their password. The view binding fills the three text fields. The
 * confirm button runs local checks, and only when they all pass is the change sent through
 * AccountManager, with a loading indicator shown until the callback arrives. On success the new
 * password is also stored in UserManager and the screen closes. On failure the user stays on the
 * form and sees a toast.
 */
package com.taltalia.eye.account.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.util.ClickUtil;
import com.qing.mvpart.util.ToastUtil;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.EditTextFilters;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.utils.AccountManager;

public class UserPwdModifyActivity extends TitlebarBaseActivity {

    @BindView(R.id.et_config_protect_pwd_old)
    EditText etProtectPwdOld;
    @BindView(R.id.et_config_protect_pwd_new)
    EditText etProtectPwdNew;
    @BindView(R.id.et_config_protect_pwd_confirm)
    EditText etProtectPwdConfirm;

    @Override
    public int getLayoutId() {
        return R.layout.account_activity_user_pwd_modify;
    }

    @Override
    public Presenter createPresenter() {
        // There is no presenter, so the password change goes straight to AccountManager.
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(getString(R.string.Modify_Password));
    }

    @Override
    public void initView() {
        // Only the new and confirm fields get the default filter, so the old password field
        // accepts input without it.
        EditTextFilters.applyDefaultFilter(etProtectPwdNew);
        EditTextFilters.applyDefaultFilter(etProtectPwdConfirm);
    }

    @Override
    public void initListener() {

    }

    @OnClick(R.id.config_bt_confirm)
    public void onViewClicked(View view) {
        // Taps that ClickUtil reports as too fast for this view id are ignored before any check or
        // request runs.
        if (ClickUtil.isFastClick(view.getId())) return;
        if (view.getId() == R.id.config_bt_confirm) {
            modifyPassword();
        }
    }

    /**
     * 修改密码
     */
    private void modifyPassword(){
        String oldPwd           = etProtectPwdOld.getText().toString();
        String newPwd           = etProtectPwdNew.getText().toString();
        String confirmPwd       = etProtectPwdConfirm.getText().toString();

        // The checks run in order and stop at the first failure, so only one toast appears. For
        // example, a correct old password with new "abc" and confirm "abd" passes the first three
        // checks and ends on different_password. An empty old field gets the same toast as a wrong
        // one.
        if (TextUtils.isEmpty(oldPwd) || !oldPwd.equals(UserManager.getInstance().getPassword())) {
            ToastUtil.showToast(R.string.PASS_ERROR);
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.showToast(R.string.input_pwd);
            return;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.showToast(R.string.input_confirm_pass);
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            ToastUtil.showToast(R.string.different_password);
            return;
        }

        showLoading();
        AccountManager.getInstance().modifyPassword(oldPwd, newPwd, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                hideLoading();
                // The local copy changes only after the server accepts, so a later attempt
                // compares the old field against the new value.
                UserManager.getInstance().setPassword(newPwd);
                ToastUtil.showToast(R.string.modify_pass_success);
                finish();
            }

            @Override
            public void onFailure(Object object) {
                super.onFailure(object);
                hideLoading();
                ToastUtil.showToast(R.string.modify_fail);
            }
        });
    }

}
