/*
 * Wires the child views of a list station row into a StationsAdapter.ListViewHolder, along with
 * two dimensions in pixels: the row height and the mini-player height. unbind then clears the view
 * references. The row height has to be read here, because the holder's constructor uses it right
 * after binding to build the row's fixed-height layout params.
 */
package com.garletor.radyo7.adapter;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garletor.radyo7.R;

public class StationsAdapter$ListViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind throws instead of silently doing nothing.
   */
  private StationsAdapter.ListViewHolder target;

  @UiThread
  public StationsAdapter$ListViewHolder_ViewBinding(StationsAdapter.ListViewHolder target,
      View source) {
    this.target = target;

    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", CardView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.station_logo, "field 'logo'", ImageView.class);
    target.station_name = Utils.findRequiredViewAsType(source, R.id.station_name, "field 'station_name'", TextView.class);
    target.artist_name = Utils.findRequiredViewAsType(source, R.id.artist_name, "field 'artist_name'", TextView.class);
    target.song_name = Utils.findRequiredViewAsType(source, R.id.song_name, "field 'song_name'", TextView.class);
    // Cast to ImageButton here, while the grid binding uses FloatingActionButton, matching each
    // holder's field type for the same id.
    target.btn_play_pause = Utils.findRequiredViewAsType(source, R.id.btn_play_pause, "field 'btn_play_pause'", ImageButton.class);
    Resources res = source.getContext().getResources();
    target.mini_player_height = res.getDimensionPixelSize(R.dimen.mini_player_height);
    // Converts the resource dimension to whole pixels. ListViewHolder uses this value as the fixed
    // height of every row.
    target.station_list_item_height = res.getDimensionPixelSize(R.dimen.station_list_item_height);
  }

  @Override
  public void unbind() {
    StationsAdapter.ListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the null check above catches any repeated call. The two int dimensions are
    // left untouched.
    this.target = null;

    target.layout = null;
    target.logo = null;
    target.station_name = null;
    target.artist_name = null;
    target.song_name = null;
    target.btn_play_pause = null;
  }
}
