/*
 * ButterKnife binding for TitlebarBaseFragment. It assigns the required title bar view to
 * mTitlebar on construction and nulls it on unbind.
 */
package com.taltalia.eye.publico.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.golite.eye.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public class TitlebarBaseFragment_ViewBinding implements Unbinder {
    private TitlebarBaseFragment target;

    @UiThread
    public TitlebarBaseFragment_ViewBinding(TitlebarBaseFragment target, View source) {
        this.target = target;
        
        // Throws when the layout lacks publico_titlebar or it is not a CommonTitleBar.
        target.mTitlebar = Utils.findRequiredViewAsType(source, R.id.publico_titlebar, "field 'mTitlebar'", CommonTitleBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TitlebarBaseFragment target = this.target;
        // Unbinding twice throws because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitlebar = null;
    }
}
