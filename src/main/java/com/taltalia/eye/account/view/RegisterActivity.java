/*
 * Shows the sign-up form and passes its four trimmed entries to a RegisterPresenterImpl built over
 * a RegisterModelImpl. When the presenter calls showAccount, the activity returns the new name and
 * password to its caller with RESULT_OK and closes. Checking the entries and deciding when to call
 * showAccount is left to the presenter.
 */
package com.taltalia.eye.account.view;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.golite.eye.R;
import com.taltalia.eye.account.contract.RegisterContract;
import com.taltalia.eye.account.model.RegisterModelImpl;
import com.taltalia.eye.account.presenter.RegisterPresenterImpl;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;

/**
 * Sign-up screen. A created account goes back to the login screen as the extras "userName" and
 * "userPassword".
 */
public class RegisterActivity extends TitlebarBaseActivity<RegisterPresenterImpl> implements RegisterContract.RegisterView {

    private EditText etUsername;
    private EditText etPwd;
    private EditText etConfirmPwd;
    private EditText etEmail;

    @Override
    public int getLayoutId() {
        return R.layout.account_activity_register;
    }

    @Override
    public RegisterPresenterImpl createPresenter() {
        // The presenter gets this activity as its view, which is how it later reaches showAccount.
        return new RegisterPresenterImpl(new RegisterModelImpl(), this);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.account_register));
        etUsername = findViewById(R.id.et_register_username);
        etPwd = findViewById(R.id.et_register_pwd);
        etConfirmPwd = findViewById(R.id.et_register_confirm_pwd);
        etEmail = findViewById(R.id.et_register_email);
        findViewById(R.id.bt_register_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four values are trimmed, so spaces typed at either end of a password are
                // dropped before the presenter sees it.
                getPresenter().register(etUsername.getText().toString().trim(), etPwd.getText().toString().trim(),
                        etConfirmPwd.getText().toString().trim(), etEmail.getText().toString().trim());
            }
        });
    }

    @Override
    public void showAccount(String username, String password) {
        Intent data = new Intent();
        data.putExtra("userName", username);
        data.putExtra("userPassword", password);
        // The caller receives these extras only if it started this screen for a result.
        setResult(RESULT_OK, data);
        finish();
    }
}
