/*
 * Wires the child views of a grid station card, plus the mini-player height in pixels, into a
 * StationsAdapter.GridViewHolder, and later releases those view references. The constructor must
 * run before the holder touches any of its fields. unbind may run only once per binding.
 */
package com.garletor.radyo7.adapter;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garletor.radyo7.R;

public class StationsAdapter$GridViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. It is null after unbind, which is how a second unbind call is detected.
   */
  private StationsAdapter.GridViewHolder target;

  @UiThread
  public StationsAdapter$GridViewHolder_ViewBinding(StationsAdapter.GridViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup finds the view by id in the inflated card and casts it to the field's
    // type. It fails during construction if the id is missing, so the grid layout and the holder
    // fields must stay in step.
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", CardView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.station_logo, "field 'logo'", ImageView.class);
    target.btn_play_pause = Utils.findRequiredViewAsType(source, R.id.btn_play_pause, "field 'btn_play_pause'", FloatingActionButton.class);
    target.song_name = Utils.findRequiredViewAsType(source, R.id.song_name, "field 'song_name'", TextView.class);
    target.artist_name = Utils.findRequiredViewAsType(source, R.id.artist_name, "field 'artist_name'", TextView.class);
    Resources res = source.getContext().getResources();
    target.mini_player_height = res.getDimensionPixelSize(R.dimen.mini_player_height);
  }

  @Override
  public void unbind() {
    StationsAdapter.GridViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated call reaches the exception above.
    // Only the view fields are reset here; the dimension value stays.
    this.target = null;

    target.layout = null;
    target.logo = null;
    target.btn_play_pause = null;
    target.song_name = null;
    target.artist_name = null;
  }
}
