/*
 * Binds the station player fragment's views and resources. The constructor finds each required
 * view by id in the root, casts it to the field's type and stores it on the fragment. It also
 * wires the share button to click_share() and reads two colors, the mini player height, the player
 * background and the app name. unbind() clears the view fields and the share listener and can run
 * only once per binding. Unlike the podcast binding, this one has station_logo, track_image and
 * btn_shuffle, and it has no seek bars, mini skip buttons or episode views.
 */
package com.garletor.radyo7.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cydarex.player.ads.FS_AdView;
import com.cydarex.player.view.RadioPlayerView;
import com.garletor.radyo7.R;

public class StationPlayerFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from construction until unbind() clears it.
   */
  private StationPlayerFragment target;

  /**
   * The share button, kept only so unbind() can detach its listener.
   */
  private View view7f0a007b;

  public StationPlayerFragment_ViewBinding(final StationPlayerFragment target, View source) {
    this.target = target;

    View view;
    // Every lookup here is required: a missing id, or a view of another type, stops binding with
    // an IllegalStateException that names the quoted field.
    target.lyt_player = Utils.findRequiredViewAsType(source, R.id.lyt_player, "field 'lyt_player'", RadioPlayerView.class);
    target.lyt_full_size = Utils.findRequiredViewAsType(source, R.id.lyt_full_size, "field 'lyt_full_size'", CoordinatorLayout.class);
    target.lyt_mini_size = Utils.findRequiredViewAsType(source, R.id.lyt_mini_size, "field 'lyt_mini_size'", CoordinatorLayout.class);
    target.mBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'mBottomSheet'", FrameLayout.class);
    target.track_title = Utils.findRequiredViewAsType(source, R.id.track_title, "field 'track_title'", TextView.class);
    target.track_subtitle = Utils.findRequiredViewAsType(source, R.id.track_subtitle, "field 'track_subtitle'", TextView.class);
    target.track_image = Utils.findRequiredViewAsType(source, R.id.track_image, "field 'track_image'", ImageView.class);
    target.mini_track_title = Utils.findRequiredViewAsType(source, R.id.mini_track_title, "field 'mini_track_title'", TextView.class);
    target.mini_track_subtitle = Utils.findRequiredViewAsType(source, R.id.mini_track_subtitle, "field 'mini_track_subtitle'", TextView.class);
    target.mini_track_image = Utils.findRequiredViewAsType(source, R.id.mini_track_image, "field 'mini_track_image'", ImageView.class);
    target.station_logo = Utils.findRequiredViewAsType(source, R.id.station_logo, "field 'station_logo'", ImageView.class);
    target.btn_minimize = Utils.findRequiredViewAsType(source, R.id.btn_minimize, "field 'btn_minimize'", AppCompatImageButton.class);
    target.btn_play_pause = Utils.findRequiredViewAsType(source, R.id.btn_play_pause, "field 'btn_play_pause'", AppCompatImageButton.class);
    target.btn_skip_previous = Utils.findRequiredViewAsType(source, R.id.btn_skip_previous, "field 'btn_skip_previous'", AppCompatImageButton.class);
    target.btn_skip_next = Utils.findRequiredViewAsType(source, R.id.btn_skip_next, "field 'btn_skip_next'", AppCompatImageButton.class);
    target.btn_mini_play_pause = Utils.findRequiredViewAsType(source, R.id.btn_mini_play_pause, "field 'btn_mini_play_pause'", AppCompatImageButton.class);
    target.btn_sleep_mode = Utils.findRequiredViewAsType(source, R.id.btn_sleep_mode, "field 'btn_sleep_mode'", AppCompatImageButton.class);
    target.btn_shuffle = Utils.findRequiredViewAsType(source, R.id.btn_shuffle, "field 'btn_shuffle'", AppCompatImageButton.class);
    target.fs_ad_view_layout = Utils.findRequiredViewAsType(source, R.id.fs_ad_view_layout, "field 'fs_ad_view_layout'", FrameLayout.class);
    target.fs_ad_view = Utils.findRequiredViewAsType(source, R.id.fs_ad_view, "field 'fs_ad_view'", FS_AdView.class);
    // No fragment field receives the share button; its only use is routing clicks to
    // click_share().
    view = Utils.findRequiredView(source, R.id.btn_share, "method 'click_share'");
    view7f0a007b = view;
    // Taps arriving in quick succession are debounced, so click_share() does not run once for
    // every tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_share();
      }
    });

    // The colors and the drawable resolve against the root view's context and its theme.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.color_primary = ContextCompat.getColor(context, R.color.colorPrimary);
    target.white = ContextCompat.getColor(context, R.color.white);
    // Stored in whole pixels, rounded for the screen density.
    target.mini_player_height = res.getDimensionPixelSize(R.dimen.mini_player_height);
    target.player_background = ContextCompat.getDrawable(context, R.drawable.player_background);
    target.app_name = res.getString(R.string.app_name);
  }

  @Override
  public void unbind() {
    // The target is nulled before any field is touched, so a second unbind() throws instead of
    // running on a cleared binding.
    StationPlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Resource fields such as color_primary, mini_player_height, player_background and app_name
    // are not reset.
    target.lyt_player = null;
    target.lyt_full_size = null;
    target.lyt_mini_size = null;
    target.mBottomSheet = null;
    target.track_title = null;
    target.track_subtitle = null;
    target.track_image = null;
    target.mini_track_title = null;
    target.mini_track_subtitle = null;
    target.mini_track_image = null;
    target.station_logo = null;
    target.btn_minimize = null;
    target.btn_play_pause = null;
    target.btn_skip_previous = null;
    target.btn_skip_next = null;
    target.btn_mini_play_pause = null;
    target.btn_sleep_mode = null;
    target.btn_shuffle = null;
    target.fs_ad_view_layout = null;
    target.fs_ad_view = null;

    // Detaches the share handler so the button no longer refers to the fragment.
    view7f0a007b.setOnClickListener(null);
    view7f0a007b = null;
  }
}
