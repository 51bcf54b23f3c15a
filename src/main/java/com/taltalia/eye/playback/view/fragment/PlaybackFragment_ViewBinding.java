/*
 * Extends the shared play-window binding with the playback page's own views: the parameter bar,
 * the type and time labels, the record/photo navigation group, the top bar and the time-shaft
 * container. The parent constructor binds the common views first. unbind clears this class's
 * fields and only then calls the parent's unbind, so the two halves are released in reverse order
 * of binding.
 */
package com.taltalia.eye.playback.view.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.golite.eye.R;
import com.taltalia.eye.play.view.fragment.PlayWindowBaseFragment_ViewBinding;

public class PlaybackFragment_ViewBinding extends PlayWindowBaseFragment_ViewBinding {
    /**
     * Separate from the parent's own target reference; becomes null once unbind has run.
     */
    private PlaybackFragment target;

    @UiThread
    public PlaybackFragment_ViewBinding(PlaybackFragment target, View source) {
        // Must come first, because the parent binds the shared window views that this page adds
        // to.
        super(target, source);
        this.target = target;

        // findRequiredViewAsType fails on a missing id or on a view of another type, so a
        // mismatched layout shows up at bind time.
        target.llPlaybackParams = Utils.findRequiredViewAsType(source, R.id.playback_ll_playback_params, "field 'llPlaybackParams'", LinearLayout.class);
        target.tvType = Utils.findRequiredViewAsType(source, R.id.playback_tv_type, "field 'tvType'", TextView.class);
        target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.playback_tv_start_time, "field 'tvStartTime'", TextView.class);
        target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.playback_tv_end_time, "field 'tvEndTime'", TextView.class);
        target.rgNavigation = Utils.findRequiredViewAsType(source, R.id.playback_rg_navigation, "field 'rgNavigation'", RadioGroup.class);
        target.rbRecord = Utils.findRequiredViewAsType(source, R.id.playback_rb_record, "field 'rbRecord'", RadioButton.class);
        target.rbPhoto = Utils.findRequiredViewAsType(source, R.id.playback_rb_photo, "field 'rbPhoto'", RadioButton.class);
        // Stored as a plain View because no type is requested for this field.
        target.layoutTopNavigationBar = Utils.findRequiredView(source, R.id.playback_layout_navigation_bar, "field 'layoutTopNavigationBar'");
        target.flTimerShaft = Utils.findRequiredViewAsType(source, R.id.playback_fl_timer_shaft, "field 'flTimerShaft'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        PlaybackFragment target = this.target;
        // Checked before super.unbind, so a repeated call stops here and never reaches the parent.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llPlaybackParams = null;
        target.tvType = null;
        target.tvStartTime = null;
        target.tvEndTime = null;
        target.rgNavigation = null;
        target.rbRecord = null;
        target.rbPhoto = null;
        target.layoutTopNavigationBar = null;
        target.flTimerShaft = null;

        // Called last, so the parent's views are released after this page's.
        super.unbind();
    }
}
