/*
 * Connects the views of PhotoPagerActivity's layout to its fields and sends clicks on the share
 * and delete icons to onViewClicked, then undoes all of this in unbind. The constructor looks up
 * each required view by id and throws if one is missing or of the wrong type. The share and delete
 * views are kept here so that unbind can detach their listeners.
 */
package com.taltalia.eye.file.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.golite.eye.R;
import com.taltalia.eye.publico.base.TitlebarBaseActivity_ViewBinding;
import com.taltalia.eye.publico.widget.HackyViewPager;

public class PhotoPagerActivity_ViewBinding extends TitlebarBaseActivity_ViewBinding {

    /**
     * Set to null by unbind, so a second call to unbind fails with IllegalStateException.
     */
    private PhotoPagerActivity target;
    private View shareView;
    private View deleteView;

    @UiThread
    public PhotoPagerActivity_ViewBinding(PhotoPagerActivity target, View source) {
        super(target, source);
        this.target = target;

        target.pagerPhoto = Utils.findRequiredViewAsType(source, R.id.pager_file_photo, "field 'pagerPhoto'", HackyViewPager.class);
        View view2 = Utils.findRequiredView(source, R.id.iv_file_photo_pager_share, "field 'ivShare' and method 'onViewClicked'");
        target.ivShare = Utils.castView(view2, R.id.iv_file_photo_pager_share, "field 'ivShare'", ImageView.class);
        shareView = view2;
        // DebouncingOnClickListener ignores further clicks until its pending reset runs. This
        // comes on top of the activity's own ClickUtil check.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.iv_file_photo_pager_delete, "field 'ivDelete' and method 'onViewClicked'");
        target.ivDelete = Utils.castView(view3, R.id.iv_file_photo_pager_delete, "field 'ivDelete'", ImageView.class);
        deleteView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.llBottomMenu = Utils.findRequiredViewAsType(source, R.id.ll_file_bottom_menu, "field 'llBottomMenu'", LinearLayout.class);
        target.rlGlobalView = Utils.findRequiredViewAsType(source, R.id.rl_file_global_view, "field 'rlGlobalView'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PhotoPagerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pagerPhoto = null;
        target.ivShare = null;
        target.ivDelete = null;
        target.llBottomMenu = null;
        target.rlGlobalView = null;

        // Listeners are removed before the references are dropped, so the views no longer hold the
        // activity through them.
        shareView.setOnClickListener(null);
        shareView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;

        // Passes on to the parent binding so it can clear what its own constructor bound.
        super.unbind();
    }
}
