/*
 * Binds PlayLocalVideoActivity's fields to the views in its layout and sends clicks on the video
 * area, capture, pause, sound and centre play sign to onViewClicked. Each required view is found
 * by id and checked against its field's type; a missing or mismatched view throws an exception
 * naming the field. The five clickable views are also held here so that unbind can remove their
 * listeners after clearing the activity's fields.
 */
package com.taltalia.eye.file.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.golite.eye.R;
import com.taltalia.eye.publico.base.TitlebarBaseActivity_ViewBinding;

public class PlayLocalVideoActivity_ViewBinding extends TitlebarBaseActivity_ViewBinding {
    /**
     * Set to null by unbind, so a second call fails fast.
     */
    private PlayLocalVideoActivity target;
    /**
     * Kept only for unbind, with one reference for each view that gets a click listener.
     */
    private View playWindowTouchView;
    private View captureView;
    private View pauseView;
    private View soundView;
    private View videoSignView;

    @UiThread
    public PlayLocalVideoActivity_ViewBinding(PlayLocalVideoActivity target, View source) {
        super(target, source);
        this.target = target;

        target.ivPlayWindow = Utils.findRequiredViewAsType(source, R.id.iv_file_play_video_window, "field 'ivPlayWindow'", ImageView.class);
        // findRequiredView followed by castView is used where a view needs both a field and a
        // click listener. The description string names both for the error message.
        View view2 = Utils.findRequiredView(source, R.id.rl_file_play_view, "field 'rlPlayGlobalView' and method 'onViewClicked'");
        target.rlPlayGlobalView = Utils.castView(view2, R.id.rl_file_play_view, "field 'rlPlayGlobalView'", RelativeLayout.class);
        playWindowTouchView = view2;
        // Each listener forwards the clicked view, and onViewClicked switches on its id.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The seek bar row and its labels need no click handling, so findRequiredViewAsType does
        // the lookup and the cast in one step.
        target.llPlaySeekbar = Utils.findRequiredViewAsType(source, R.id.ll_file_play_video_seekbar, "field 'llPlaySeekbar'", LinearLayout.class);
        target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_file_play_video_current_time, "field 'tvCurrentTime'", TextView.class);
        target.sbPlayController = Utils.findRequiredViewAsType(source, R.id.sb_file_play_video_seekbar, "field 'sbPlayController'", SeekBar.class);
        target.tvTotalTime = Utils.findRequiredViewAsType(source, R.id.tv_file_play_video_total_time, "field 'tvTotalTime'", TextView.class);
        View view3 = Utils.findRequiredView(source, R.id.iv_file_play_video_capture, "field 'ivCapture' and method 'onViewClicked'");
        target.ivCapture = Utils.castView(view3, R.id.iv_file_play_video_capture, "field 'ivCapture'", ImageView.class);
        captureView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View view4 = Utils.findRequiredView(source, R.id.iv_file_play_video_pause, "field 'ivPause' and method 'onViewClicked'");
        target.ivPause = Utils.castView(view4, R.id.iv_file_play_video_pause, "field 'ivPause'", ImageView.class);
        pauseView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View view5 = Utils.findRequiredView(source, R.id.iv_file_play_video_sound, "field 'ivSound' and method 'onViewClicked'");
        target.ivSound = Utils.castView(view5, R.id.iv_file_play_video_sound, "field 'ivSound'", ImageView.class);
        soundView = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.llBottomMenu = Utils.findRequiredViewAsType(source, R.id.ll_file_play_video_bottom_menu, "field 'llBottomMenu'", LinearLayout.class);
        // The centre play sign gets the same forwarding listener, and onViewClicked treats it like
        // the pause button.
        View view6 = Utils.findRequiredView(source, R.id.iv_file_play_video_video_sign, "field 'ivVideoSign' and method 'onViewClicked'");
        target.ivVideoSign = Utils.castView(view6, R.id.iv_file_play_video_video_sign, "field 'ivVideoSign'", ImageView.class);
        videoSignView = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        PlayLocalVideoActivity target = this.target;
        // Guards against a second unbind, after which the stored views are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The activity's fields are cleared first, then the listeners are detached, then the
        // parent binding clears what it bound.
        target.ivPlayWindow = null;
        target.rlPlayGlobalView = null;
        target.llPlaySeekbar = null;
        target.tvCurrentTime = null;
        target.sbPlayController = null;
        target.tvTotalTime = null;
        target.ivCapture = null;
        target.ivPause = null;
        target.ivSound = null;
        target.llBottomMenu = null;
        target.ivVideoSign = null;

        // Each anonymous listener holds target, so removing it releases that reference to the
        // activity.
        playWindowTouchView.setOnClickListener(null);
        playWindowTouchView = null;
        captureView.setOnClickListener(null);
        captureView = null;
        pauseView.setOnClickListener(null);
        pauseView = null;
        soundView.setOnClickListener(null);
        soundView = null;
        videoSignView.setOnClickListener(null);
        videoSignView = null;

        super.unbind();
    }
}
