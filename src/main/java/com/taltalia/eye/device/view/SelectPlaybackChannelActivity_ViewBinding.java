/*
 * Connects SelectPlaybackChannelActivity's view fields and its onViewClicked handler to the
 * inflated layout, and unbind reverses this. Four text views are bound as fields only. Five
 * clickable views are bound as fields, kept in private fields and given a debouncing listener that
 * forwards to onViewClicked. That handler has to tell them apart by view id.
 */
package com.taltalia.eye.device.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.golite.eye.R;

public class SelectPlaybackChannelActivity_ViewBinding implements Unbinder {
  private SelectPlaybackChannelActivity target;

  private View viewSearchType;

  private View viewStartTime;

  private View viewEndTime;

  private View viewSelectChannels;

  private View viewSearch;

  @UiThread
  public SelectPlaybackChannelActivity_ViewBinding(final SelectPlaybackChannelActivity target,
      View source) {
    // Held so unbind can clear the activity's fields and reject a second call.
    this.target = target;

    View view;
    target.tvSearchType = Utils.findRequiredViewAsType(source, R.id.tv_type_name, "field 'tvSearchType'", TextView.class);
    // Each clickable row is looked up as a plain View so the listener can be attached, then cast
    // to RelativeLayout for the field; a wrong type fails with the field name in the message.
    view = Utils.findRequiredView(source, R.id.rl_channel_type, "field 'rlSearchType' and method 'onViewClicked'");
    target.rlSearchType = Utils.castView(view, R.id.rl_channel_type, "field 'rlSearchType'", RelativeLayout.class);
    viewSearchType = view;
    // Repeated taps are dropped until clicks are re-enabled on the main thread, so one quick
    // double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Field-only bindings fail while the binding is built if the id is missing or is not a
    // TextView.
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.device_tv_start_time, "field 'tvStartTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.device_rl_start_time, "field 'rlStartTime' and method 'onViewClicked'");
    target.rlStartTime = Utils.castView(view, R.id.device_rl_start_time, "field 'rlStartTime'", RelativeLayout.class);
    viewStartTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.device_tv_end_time, "field 'tvEndTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.device_rl_end_time, "field 'rlEndTime' and method 'onViewClicked'");
    target.rlEndTime = Utils.castView(view, R.id.device_rl_end_time, "field 'rlEndTime'", RelativeLayout.class);
    viewEndTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvChannelName = Utils.findRequiredViewAsType(source, R.id.device_tv_select_channels, "field 'tvChannelName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.device_rl_select_channels, "field 'rlSelectChannels' and method 'onViewClicked'");
    target.rlSelectChannels = Utils.castView(view, R.id.device_rl_select_channels, "field 'rlSelectChannels'", RelativeLayout.class);
    viewSelectChannels = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The to_playback button is stored in btSearch and, like the rows, forwards its click to
    // onViewClicked.
    view = Utils.findRequiredView(source, R.id.to_playback, "field 'btSearch' and method 'onViewClicked'");
    target.btSearch = Utils.castView(view, R.id.to_playback, "field 'btSearch'", Button.class);
    viewSearch = view;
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
    SelectPlaybackChannelActivity target = this.target;
    // Throws on a repeated unbind, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to each bound view.
    target.tvSearchType = null;
    target.rlSearchType = null;
    target.tvStartTime = null;
    target.rlStartTime = null;
    target.tvEndTime = null;
    target.rlEndTime = null;
    target.tvChannelName = null;
    target.rlSelectChannels = null;
    target.btSearch = null;

    // Detaches each listener so the views stop calling into the activity, then drops the view
    // references.
    viewSearchType.setOnClickListener(null);
    viewSearchType = null;
    viewStartTime.setOnClickListener(null);
    viewStartTime = null;
    viewEndTime.setOnClickListener(null);
    viewEndTime = null;
    viewSelectChannels.setOnClickListener(null);
    viewSelectChannels = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;
  }
}
