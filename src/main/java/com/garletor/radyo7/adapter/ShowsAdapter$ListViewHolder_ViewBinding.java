/*
 * Resolves the list show card's views in an inflated item view and stores them on a
 * ShowsAdapter.ListViewHolder, together with two dimension values converted to pixels; unbind
 * releases the view fields once. Each lookup is required, so a layout missing one of these ids
 * fails in the constructor rather than leaving a null field. The holder's constructor depends on
 * this running first, because it sizes its layout parameters from station_list_item_height.
 */
package com.garletor.radyo7.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garletor.radyo7.R;

public class ShowsAdapter$ListViewHolder_ViewBinding implements Unbinder {
  private ShowsAdapter.ListViewHolder target;

  public ShowsAdapter$ListViewHolder_ViewBinding(ShowsAdapter.ListViewHolder target, View source) {
    this.target = target;

    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", CardView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.show_logo, "field 'logo'", ImageView.class);
    target.show_name = Utils.findRequiredViewAsType(source, R.id.show_name, "field 'show_name'", TextView.class);
    target.show_title = Utils.findRequiredViewAsType(source, R.id.show_title, "field 'show_title'", TextView.class);
    target.show_description = Utils.findRequiredViewAsType(source, R.id.show_description, "field 'show_description'", TextView.class);
    // Typed as ImageButton here, whereas the grid binding expects a FloatingActionButton under the
    // same id.
    target.btn_play_pause = Utils.findRequiredViewAsType(source, R.id.btn_play_pause, "field 'btn_play_pause'", ImageButton.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    target.mini_player_height = res.getDimensionPixelSize(R.dimen.mini_player_height);
    target.station_list_item_height = res.getDimensionPixelSize(R.dimen.station_list_item_height);
  }

  @Override
  public void unbind() {
    ShowsAdapter.ListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind call hits the exception above.
    this.target = null;

    target.layout = null;
    target.logo = null;
    target.show_name = null;
    target.show_title = null;
    target.show_description = null;
    target.btn_play_pause = null;
  }
}
