/*
 * Stores the protection password in UserManager from two entry fields that must match. A mismatch
 * shows a toast and keeps the screen open. Matching empty fields store an empty password, which
 * the screen reports as cleared.
 */
package com.taltalia.eye.config.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.util.ClickUtil;
import com.qing.mvpart.util.ToastUtil;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.util.UserManager;

/**
 * 密码保护：设置启动时校验的保护密码，两栏都留空则清除
 */
public class PwdProtectActivity extends TitlebarBaseActivity {

    private EditText etProtectPwdNew;
    private EditText etProtectPwdConfirm;

    @Override
    public int getLayoutId() {
        return R.layout.config_activity_pwd_protect;
    }

    @Override
    public Presenter createPresenter() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(getString(R.string.config_pwd_protect));
    }

    @Override
    public void initView() {
        etProtectPwdNew = findViewById(R.id.et_config_protect_pwd_new);
        etProtectPwdConfirm = findViewById(R.id.et_config_protect_pwd_confirm);
    }

    @Override
    public void initListener() {
        findViewById(R.id.config_bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickUtil.isFastClick filters repeated taps on this button id, so one
                // confirmation saves and finishes only once.
                if (ClickUtil.isFastClick(v.getId())) return;
                savePassword();
            }
        });
    }

    private void savePassword() {
        // Not trimmed, so spaces count as part of the password and must match exactly in both
        // fields.
        String newPwd = etProtectPwdNew.getText().toString();
        if (!newPwd.equals(etProtectPwdConfirm.getText().toString())) {
            ToastUtil.show(R.string.different_password);
            return;
        }
        // Reached only with equal entries: "1234" in both fields stores 1234 and shows
        // config_pwd_protect_set, while two empty fields store the empty string.
        UserManager.getInstance().setProtectPassword(newPwd);
        ToastUtil.show(TextUtils.isEmpty(newPwd) ? R.string.config_pwd_protect_cleared : R.string.config_pwd_protect_set);
        finish();
    }
}
