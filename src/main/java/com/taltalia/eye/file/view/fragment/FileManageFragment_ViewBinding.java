/*
 * Connects FileManageFragment's annotated fields to views in its inflated layout and routes clicks
 * on the select-all, share and delete icons to onViewClicked. The constructor first binds the base
 * title-bar views through super, then looks up each required view by id and assigns it. unbind
 * reverses this: it nulls the fields, detaches the three listeners, then calls super.unbind.
 * Unbinding works once only; a second call finds target null and throws.
 */
package com.taltalia.eye.file.view.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.golite.eye.R;
import com.taltalia.eye.publico.base.TitlebarBaseFragment_ViewBinding;
import com.taltalia.eye.publico.widget.stickygridheaders.StickyGridHeadersGridView;

public class FileManageFragment_ViewBinding extends TitlebarBaseFragment_ViewBinding {
    /**
     * Held so unbind can clear the fragment's fields; null marks the bindings as already cleared.
     */
    private FileManageFragment target;

    /**
     * The clickable views are kept so unbind can remove their listeners.
     */
    private View viewAllSelect;
    private View viewShare;
    private View viewDelete;

    @UiThread
    public FileManageFragment_ViewBinding(final FileManageFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // A missing id, or a view of another type, fails with the quoted description.
        target.sgvFileGrid = Utils.findRequiredViewAsType(source, R.id.sgv_file_file_grid, "field 'sgvFileGrid'", StickyGridHeadersGridView.class);
        view = Utils.findRequiredView(source, R.id.iv_file_all_select, "field 'ivAllSelect' and method 'onViewClicked'");
        target.ivAllSelect = Utils.castView(view, R.id.iv_file_all_select, "field 'ivAllSelect'", ImageView.class);
        viewAllSelect = view;
        // DebouncingOnClickListener filters rapid repeat clicks before onViewClicked, which then
        // applies its own ClickUtil check.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_file_share, "field 'ivShare' and method 'onViewClicked'");
        target.ivShare = Utils.castView(view, R.id.iv_file_share, "field 'ivShare'", ImageView.class);
        viewShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_file_delete, "field 'ivDelete' and method 'onViewClicked'");
        target.ivDelete = Utils.castView(view, R.id.iv_file_delete, "field 'ivDelete'", ImageView.class);
        viewDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.llBottomMenu = Utils.findRequiredViewAsType(source, R.id.ll_file_bottom_menu, "field 'llBottomMenu'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        FileManageFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the guard above throws on any later call.
        this.target = null;

        target.sgvFileGrid = null;
        target.ivAllSelect = null;
        target.ivShare = null;
        target.ivDelete = null;
        target.llBottomMenu = null;

        // Removing the listeners drops their reference to the fragment.
        viewAllSelect.setOnClickListener(null);
        viewAllSelect = null;
        viewShare.setOnClickListener(null);
        viewShare = null;
        viewDelete.setOnClickListener(null);
        viewDelete = null;

        // Base bindings are released last, after this class's own.
        super.unbind();
    }
}
