/*
 * Sends the account name typed in to the presenter for a password reset and shows the text the
 * presenter hands back in the result view. The name field is filled in advance when the caller
 * supplies a "userName" extra.
 */
package com.taltalia.eye.account.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.golite.eye.R;
import com.taltalia.eye.account.contract.ResetPasswordContract;
import com.taltalia.eye.account.model.ResetPasswordModelImpl;
import com.taltalia.eye.account.presenter.ResetPasswordPresenterImpl;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;

/**
 * Forgotten password: the server mails a new password for the account name (extra "userName"),
 * and the screen shows where it went.
 */
public class ResetPasswordActivity extends TitlebarBaseActivity<ResetPasswordPresenterImpl> implements ResetPasswordContract.ResetPasswordView {

    private EditText etUsername;
    private TextView tvResult;

    @Override
    public int getLayoutId() {
        return R.layout.account_activity_reset_password;
    }

    @Override
    public ResetPasswordPresenterImpl createPresenter() {
        return new ResetPasswordPresenterImpl(new ResetPasswordModelImpl(), this);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.account_reset_password));
        etUsername = findViewById(R.id.et_reset_username);
        tvResult = findViewById(R.id.tv_reset_result);
        String userName = getIntent().getStringExtra("userName");
        // Without the extra, the field keeps its layout state, and a prefilled name can still be
        // edited before confirming.
        if (userName != null) etUsername.setText(userName);
        findViewById(R.id.bt_reset_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed but not checked here, so an empty name reaches the presenter
                // as it is.
                getPresenter().resetPassword(etUsername.getText().toString().trim());
            }
        });
    }

    @Override
    public void showResult(String result) {
        // Called by the presenter, and each new text replaces the earlier result.
        tvResult.setText(result);
    }
}
