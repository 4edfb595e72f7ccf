/*
 * Binds the podcast player fragment's views and resources. The constructor looks up each view by
 * id in the given root, casts it to the field's type and stores it on the fragment. It then wires
 * the share button to click_share() and reads colors, a pixel dimension, drawables and the app
 * name from the root's context. unbind() undoes the view part by clearing the fragment's view
 * fields and the share listener. The constructor runs once per bound view, and unbind() may follow
 * at most once. Resource fields are set when binding and keep their values after unbind().
 */
package com.garletor.radyo7.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cydarex.player.ads.FS_AdView;
import com.cydarex.player.view.PodcastPlayerView;
import com.google.android.material.appbar.AppBarLayout;
import com.garletor.radyo7.R;

/**
 * One instance serves each bound view and holds the fragment until unbind(), which needs it to
 * know whose fields to clear.
 */
public class PodcastPlayerFragment_ViewBinding implements Unbinder {
  private PodcastPlayerFragment target;

  /**
   * Holds the share button so unbind() can remove its listener; no other view is kept by this
   * class.
   */
  private View view7f0a007b;

  /**
   * Each required lookup fails with an IllegalStateException naming the quoted field if source
   * lacks the id, so the layout must contain every id used here. A view found under the id but of
   * another type also fails, when the cast to the type argument is attempted.
   */
  public PodcastPlayerFragment_ViewBinding(final PodcastPlayerFragment target, View source) {
    this.target = target;

    // Used only to wire the share button's listener below.
    View view;
    target.lyt_player = Utils.findRequiredViewAsType(source, R.id.lyt_player, "field 'lyt_player'", PodcastPlayerView.class);
    target.lyt_full_size = Utils.findRequiredViewAsType(source, R.id.lyt_full_size, "field 'lyt_full_size'", CoordinatorLayout.class);
    target.lyt_mini_size = Utils.findRequiredViewAsType(source, R.id.lyt_mini_size, "field 'lyt_mini_size'", CoordinatorLayout.class);
    target.mBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'mBottomSheet'", FrameLayout.class);
    target.track_title = Utils.findRequiredViewAsType(source, R.id.track_title, "field 'track_title'", TextView.class);
    target.track_subtitle = Utils.findRequiredViewAsType(source, R.id.track_subtitle, "field 'track_subtitle'", TextView.class);
    target.bg_image = Utils.findRequiredViewAsType(source, R.id.bg_image, "field 'bg_image'", ImageView.class);
    target.mini_track_title = Utils.findRequiredViewAsType(source, R.id.mini_track_title, "field 'mini_track_title'", TextView.class);
    target.mini_track_subtitle = Utils.findRequiredViewAsType(source, R.id.mini_track_subtitle, "field 'mini_track_subtitle'", TextView.class);
    target.mini_track_image = Utils.findRequiredViewAsType(source, R.id.mini_track_image, "field 'mini_track_image'", ImageView.class);
    target.player_seek = Utils.findRequiredViewAsType(source, R.id.player_seek, "field 'player_seek'", SeekBar.class);
    target.player_mini_seek = Utils.findRequiredViewAsType(source, R.id.player_mini_seek, "field 'player_mini_seek'", SeekBar.class);
    target.start_time = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'start_time'", TextView.class);
    target.end_time = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'end_time'", TextView.class);
    target.show_logo = Utils.findRequiredViewAsType(source, R.id.show_logo, "field 'show_logo'", ImageView.class);
    target.btn_minimize = Utils.findRequiredViewAsType(source, R.id.btn_minimize, "field 'btn_minimize'", AppCompatImageButton.class);
    target.btn_play_pause = Utils.findRequiredViewAsType(source, R.id.btn_play_pause, "field 'btn_play_pause'", AppCompatImageButton.class);
    target.btn_skip_previous = Utils.findRequiredViewAsType(source, R.id.btn_skip_previous, "field 'btn_skip_previous'", AppCompatImageButton.class);
    target.btn_skip_next = Utils.findRequiredViewAsType(source, R.id.btn_skip_next, "field 'btn_skip_next'", AppCompatImageButton.class);
    target.btn_mini_skip_previous = Utils.findRequiredViewAsType(source, R.id.btn_mini_skip_previous, "field 'btn_mini_skip_previous'", AppCompatImageButton.class);
    target.btn_mini_skip_next = Utils.findRequiredViewAsType(source, R.id.btn_mini_skip_next, "field 'btn_mini_skip_next'", AppCompatImageButton.class);
    target.btn_mini_play_pause = Utils.findRequiredViewAsType(source, R.id.btn_mini_play_pause, "field 'btn_mini_play_pause'", AppCompatImageButton.class);
    target.btn_sleep_mode = Utils.findRequiredViewAsType(source, R.id.btn_sleep_mode, "field 'btn_sleep_mode'", AppCompatImageButton.class);
    target.fs_ad_view_layout = Utils.findRequiredViewAsType(source, R.id.fs_ad_view_layout, "field 'fs_ad_view_layout'", FrameLayout.class);
    target.scview = Utils.findRequiredViewAsType(source, R.id.scview, "field 'scview'", AppBarLayout.class);
    target.btn_episodes = Utils.findRequiredViewAsType(source, R.id.btn_episodes, "field 'btn_episodes'", FrameLayout.class);
    target.lyt_btn_episodes = Utils.findRequiredViewAsType(source, R.id.lyt_btn_episodes, "field 'lyt_btn_episodes'", LinearLayout.class);
    target.txt_episodes = Utils.findRequiredViewAsType(source, R.id.txt_episodes, "field 'txt_episodes'", TextView.class);
    target.img_arrow = Utils.findRequiredViewAsType(source, R.id.img_arrow, "field 'img_arrow'", ImageView.class);
    target.rv_episodes = Utils.findRequiredViewAsType(source, R.id.rv_episodes, "field 'rv_episodes'", RecyclerView.class);
    target.fs_ad_view = Utils.findRequiredViewAsType(source, R.id.fs_ad_view, "field 'fs_ad_view'", FS_AdView.class);
    // The share button has no field on the fragment; its one binding is to the click_share()
    // method.
    view = Utils.findRequiredView(source, R.id.btn_share, "method 'click_share'");
    view7f0a007b = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so rapid repeated
    // taps do not each run click_share().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_share();
      }
    });

    // Colors and drawables are resolved against the root view's context, so they follow that
    // context's theme and configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.color_primary = ContextCompat.getColor(context, R.color.colorPrimary);
    target.white = ContextCompat.getColor(context, R.color.white);
    target.transparent = ContextCompat.getColor(context, R.color.transparent);
    target.black = ContextCompat.getColor(context, R.color.black);
    // Converted to whole pixels for the screen density; for example, a value of 56dp at density
    // 2.0 gives 112.
    target.mini_player_height = res.getDimensionPixelSize(R.dimen.mini_player_height);
    // The drawables are loaded once here, including both minimize icons and both pairs of episode
    // backgrounds, so the fragment can switch between them without further lookups.
    target.player_background = ContextCompat.getDrawable(context, R.drawable.player_background);
    target.bg_btn_episodes = ContextCompat.getDrawable(context, R.drawable.bg_btn_episodes);
    target.bg_fill_btn_episodes = ContextCompat.getDrawable(context, R.drawable.bg_fill_btn_episodes);
    target.ic_minimize_black = ContextCompat.getDrawable(context, R.drawable.ic_minimize_black);
    target.ic_minimize = ContextCompat.getDrawable(context, R.drawable.ic_minimize);
    target.bg_player_episodes = ContextCompat.getDrawable(context, R.drawable.bg_player_episodes);
    target.bg_player_episodes_default = ContextCompat.getDrawable(context, R.drawable.bg_player_episodes_default);
    target.app_name = res.getString(R.string.app_name);
  }

  @Override
  public void unbind() {
    // Takes the target into a local and nulls the field before clearing anything, so a second call
    // finds null and throws instead of clearing twice.
    PodcastPlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are cleared; the colors, mini_player_height, the drawables and app_name
    // stay set on the fragment.
    target.lyt_player = null;
    target.lyt_full_size = null;
    target.lyt_mini_size = null;
    target.mBottomSheet = null;
    target.track_title = null;
    target.track_subtitle = null;
    target.bg_image = null;
    target.mini_track_title = null;
    target.mini_track_subtitle = null;
    target.mini_track_image = null;
    target.player_seek = null;
    target.player_mini_seek = null;
    target.start_time = null;
    target.end_time = null;
    target.show_logo = null;
    target.btn_minimize = null;
    target.btn_play_pause = null;
    target.btn_skip_previous = null;
    target.btn_skip_next = null;
    target.btn_mini_skip_previous = null;
    target.btn_mini_skip_next = null;
    target.btn_mini_play_pause = null;
    target.btn_sleep_mode = null;
    target.fs_ad_view_layout = null;
    target.scview = null;
    target.btn_episodes = null;
    target.lyt_btn_episodes = null;
    target.txt_episodes = null;
    target.img_arrow = null;
    target.rv_episodes = null;
    target.fs_ad_view = null;

    // Removes the share listener so the button no longer refers to the fragment, then drops the
    // held view.
    view7f0a007b.setOnClickListener(null);
    view7f0a007b = null;
  }
}
