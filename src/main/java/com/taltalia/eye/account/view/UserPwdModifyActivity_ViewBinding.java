/*
 * Connects UserPwdModifyActivity to its layout. The constructor looks up the three password fields
 * and the confirm button in the source view and sends button clicks to onViewClicked. unbind
 * reverses each of those steps. Because unbind nulls target on its first call, a second call
 * throws IllegalStateException.
 */
package com.taltalia.eye.account.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.golite.eye.R;
import com.taltalia.eye.publico.base.TitlebarBaseActivity_ViewBinding;

public class UserPwdModifyActivity_ViewBinding extends TitlebarBaseActivity_ViewBinding {
    private UserPwdModifyActivity target;

    private View viewConfirm;

    @UiThread
    public UserPwdModifyActivity_ViewBinding(final UserPwdModifyActivity target, View source) {
        super(target, source);

        this.target = target;

        target.etProtectPwdOld = Utils.findRequiredViewAsType(source, R.id.et_config_protect_pwd_old, "field 'etProtectPwdOld'", EditText.class);
        target.etProtectPwdNew = Utils.findRequiredViewAsType(source, R.id.et_config_protect_pwd_new, "field 'etProtectPwdNew'", EditText.class);
        target.etProtectPwdConfirm = Utils.findRequiredViewAsType(source, R.id.et_config_protect_pwd_confirm, "field 'etProtectPwdConfirm'", EditText.class);

        // The button is kept in a field only so that unbind can remove its listener. The activity
        // holds no reference to it.
        viewConfirm = Utils.findRequiredView(source, R.id.config_bt_confirm, "method 'onViewClicked'");
        viewConfirm.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        UserPwdModifyActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etProtectPwdOld = null;
        target.etProtectPwdNew = null;
        target.etProtectPwdConfirm = null;

        // The listener is detached before the reference is dropped, so the button no longer calls
        // into the released activity.
        viewConfirm.setOnClickListener(null);
        viewConfirm = null;

        // This class clears its own bindings before the parent class clears the title bar's.
        super.unbind();
    }
}
