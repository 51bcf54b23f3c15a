/*
 * Finds the playback bottom panel's forward-speed, jump-preview and rewind-speed views in the
 * given root and stores them in the panel's fields. All three forward their clicks to the panel's
 * single onViewClicked, which tells them apart by the view it receives. The binding keeps the
 * panel and each clicked view so that unbind can later clear the panel's fields and detach the
 * listeners. unbind may run only once per binding.
 */
package com.taltalia.eye.playback.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.golite.eye.R;
import com.taltalia.eye.publico.widget.BadgeImageView;

/**
 * Connects PlayBackBottomMenuPanel's speed and jump buttons; each click calls onViewClicked.
 */
public class PlayBackBottomMenuPanel_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the binding as already cleared.
     */
    private PlayBackBottomMenuPanel target;

    /**
     * Kept only so that unbind can remove the click listener set on this view.
     */
    private View viewForwardSpeed;

    private View viewJumpPreview;

    private View viewRewindSpeed;

    @UiThread
    public PlayBackBottomMenuPanel_ViewBinding(final PlayBackBottomMenuPanel target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from source, and the description string
        // names the field and method in that error.
        view = Utils.findRequiredView(source, R.id.playback_iv_menu_forward_speed, "field 'ivForwardSpeed' and method 'onViewClicked'");
        // castView checks that the view is a BadgeImageView before the assignment, and fails with
        // the field description otherwise.
        target.ivForwardSpeed = Utils.castView(view, R.id.playback_iv_menu_forward_speed, "field 'ivForwardSpeed'", BadgeImageView.class);
        viewForwardSpeed = view;
        // The debouncing listener drops a repeat click that arrives before the previous one has
        // been handled, so a quick double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.playback_iv_menu_jump_preview, "field 'ivJumpPreview' and method 'onViewClicked'");
        target.ivJumpPreview = Utils.castView(view, R.id.playback_iv_menu_jump_preview, "field 'ivJumpPreview'", ImageView.class);
        viewJumpPreview = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.playback_iv_menu_rewind_speed, "field 'ivRewindSpeed' and method 'onViewClicked'");
        target.ivRewindSpeed = Utils.castView(view, R.id.playback_iv_menu_rewind_speed, "field 'ivRewindSpeed'", BadgeImageView.class);
        viewRewindSpeed = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PlayBackBottomMenuPanel target = this.target;
        // A second unbind fails here instead of working on views that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the instance counts as unbound from this point on.
        this.target = null;

        target.ivForwardSpeed = null;
        target.ivJumpPreview = null;
        target.ivRewindSpeed = null;

        // Removing each listener drops the view's reference to this binding and, through the inner
        // class, to the panel.
        viewForwardSpeed.setOnClickListener(null);
        viewForwardSpeed = null;
        viewJumpPreview.setOnClickListener(null);
        viewJumpPreview = null;
        viewRewindSpeed.setOnClickListener(null);
        viewRewindSpeed = null;
    }
}
