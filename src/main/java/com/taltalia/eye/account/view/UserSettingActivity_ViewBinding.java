/*
 * Binds UserSettingActivity. A single lookup supplies both the tvModifyUserPwd field and the click
 * target, and that view's clicks go to onViewClicked. unbind clears the field and the listener,
 * and it throws IllegalStateException if bindings were already cleared.
 */
package com.taltalia.eye.account.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.golite.eye.R;
import com.taltalia.eye.publico.base.TitlebarBaseActivity_ViewBinding;

public class UserSettingActivity_ViewBinding extends TitlebarBaseActivity_ViewBinding {
    private UserSettingActivity target;

    private View viewModifyUserPwd;

    @UiThread
    public UserSettingActivity_ViewBinding(final UserSettingActivity target, View source) {
        super(target, source);
        this.target = target;
        View view;
        // The view is found once and then cast. The same TextView therefore serves as the field
        // and as the listener holder, and the description string names both uses for the error
        // raised when the id is absent.
        view = Utils.findRequiredView(source, R.id.tv_account_modify_user_pwd, "field 'tvModifyUserPwd' and method 'onViewClicked'");
        target.tvModifyUserPwd = Utils.castView(view, R.id.tv_account_modify_user_pwd, "field 'tvModifyUserPwd'", TextView.class);
        viewModifyUserPwd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        UserSettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvModifyUserPwd = null;
        // The listener is removed before the reference is dropped, so a later click cannot reach
        // the unbound activity.
        viewModifyUserPwd.setOnClickListener(null);
        viewModifyUserPwd = null;
        super.unbind();
    }
}
