/*
 * Menu button bar for a play window. Once inflated, it finds the PTZ image button, registers
 * itself as that button's click listener and builds a MenuOperationListener that swaps the
 * button's image when the PTZ state changes. Clicks and getPlayWindow both go through the
 * presenter of the PreviewFragment handed in by setPreviewFragment. Until that call, clicks are
 * silently ignored.
 */
package com.taltalia.eye.preview.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.golite.eye.R;
import com.qing.mvpart.util.ClickUtil;
import com.taltalia.eye.entity.PlayWindow;
import com.taltalia.eye.preview.presenter.PreviewPresenter;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.listener.impl.MenuOperationListener;

/**
 * 播放窗口的菜单按钮区域
 */

public class WindowMenuLayout extends LinearLayout implements View.OnClickListener {
    private ImageView ptzButton;

    private PreviewFragment previewFragment;
    private MenuOperationListener operationListener;

    public WindowMenuLayout(Context context) {
        super(context);
    }

    public WindowMenuLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowMenuLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews must run first, because setupListeners dereferences ptzButton. onFinishInflate
        // is the first point where the child views exist for findViewById.
        initViews();
        setupListeners();
    }

    private void initViews() {
        ptzButton = findViewById(R.id.preview_iv_ptz);
    }

    private void setupListeners() {
        ptzButton.setOnClickListener(this);
        // Callers fetch this listener through getOperationListener and call it to keep the button
        // image in step with the PTZ state.
        operationListener = new MenuOperationListener() {
            @Override
            public void onPtzStateChanged(boolean isPtzOpened) {
                // An opened PTZ shows live_btn_zoom_pre. A closed one falls back to the
                // selector_bottom_cloud drawable.
                ptzButton.setImageResource(isPtzOpened ? R.drawable.live_btn_zoom_pre : R.drawable.selector_bottom_cloud);
            }
        };
    }

    public void setPreviewFragment(PreviewFragment previewFragment) {
        this.previewFragment = previewFragment;
    }

    public MenuOperationListener getOperationListener() {
        return operationListener;
    }

    private PreviewPresenter getParentPresenter() {
        // Returns null while no fragment is attached, so callers that dereference the result need
        // the fragment set first.
        return previewFragment == null ? null : (PreviewPresenter) previewFragment.getPresenter();
    }

    public PlayWindow getPlayWindow() {
        // Reads straight through getParentPresenter with no null check, so it relies on
        // setPreviewFragment having been called with a fragment that has a presenter.
        return getParentPresenter().getWindowModel();
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeat taps, tracked per view id, before any routing.
        if (ClickUtil.isFastClick(v.getId())) return;
        // Clicks arriving before setPreviewFragment fail the presenter check and do nothing.
        if (v.getId() == R.id.preview_iv_ptz && getParentPresenter() != null) {
            getParentPresenter().onListModeClicked();
        }
    }

}
