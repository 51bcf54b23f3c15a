/*
 * Shows the current user's settings screen, titled with the username from UserManager. Its single
 * entry opens UserPwdModifyActivity.
 */
package com.taltalia.eye.account.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.util.ClickUtil;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.util.UserManager;

public class UserSettingActivity extends TitlebarBaseActivity {

    @BindView(R.id.tv_account_modify_user_pwd)
    TextView tvModifyUserPwd;

    @Override
    public int getLayoutId() {
        return R.layout.account_activity_user_setting;
    }

    @Override
    public Presenter createPresenter() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(UserManager.getInstance().getUsername());
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
    }

    @OnClick(R.id.tv_account_modify_user_pwd)
    public void onViewClicked(View view) {
        // This calls the no-argument form of isFastClick, while UserPwdModifyActivity passes the
        // view id.
        if (ClickUtil.isFastClick()) return;
        if (view.getId() == R.id.tv_account_modify_user_pwd) {
            // The id check uses the same view that the @OnClick binding targets, so a click here
            // always opens the password screen.
            startActivity(UserPwdModifyActivity.class);
        }
    }

}
