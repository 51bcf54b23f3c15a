/*
 * Butter Knife binding for PlayWindowBaseFragment. The constructor first runs the parent binding,
 * then looks up the required R.id.gv_windows view as a PagedDragDropGrid and stores it in
 * mPagedDragDropGrid. unbind nulls that field before the parent's unbind. A second unbind throws
 * IllegalStateException, because the first one drops the fragment reference.
 */
package com.taltalia.eye.play.view.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.golite.eye.R;
import com.taltalia.eye.publico.base.TitlebarBaseFragment_ViewBinding;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;

public class PlayWindowBaseFragment_ViewBinding extends TitlebarBaseFragment_ViewBinding {
    private PlayWindowBaseFragment fragment;

    @UiThread
    public PlayWindowBaseFragment_ViewBinding(PlayWindowBaseFragment fragment, View view) {
        super(fragment, view);
        this.fragment = fragment;
        fragment.mPagedDragDropGrid = Utils.findRequiredViewAsType(view, R.id.gv_windows, "field 'mPagedDragDropGrid'", PagedDragDropGrid.class);
    }

    @Override
    public void unbind() {
        PlayWindowBaseFragment fragment = this.fragment;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.fragment = null;

        fragment.mPagedDragDropGrid = null;

        super.unbind();
    }
}
