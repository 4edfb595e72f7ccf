/*
 * Looks up the grid show card's views in an inflated item view and assigns them to a
 * ShowsAdapter.GridViewHolder, along with the mini player height converted to pixels from
 * resources. The constructor fills the holder when it binds itself, and unbind later drops the
 * view references and may run only once.
 */
package com.garletor.radyo7.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garletor.radyo7.R;

public class ShowsAdapter$GridViewHolder_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards marks the bindings as cleared.
   */
  private ShowsAdapter.GridViewHolder target;

  public ShowsAdapter$GridViewHolder_ViewBinding(ShowsAdapter.GridViewHolder target, View source) {
    this.target = target;

    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", CardView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.show_logo, "field 'logo'", ImageView.class);
    target.btn_play_pause = Utils.findRequiredViewAsType(source, R.id.btn_play_pause, "field 'btn_play_pause'", FloatingActionButton.class);
    target.show_title = Utils.findRequiredViewAsType(source, R.id.show_title, "field 'show_title'", TextView.class);
    target.show_description = Utils.findRequiredViewAsType(source, R.id.show_description, "field 'show_description'", TextView.class);

    Context context = source.getContext();
    target.mini_player_height = context.getResources().getDimensionPixelSize(R.dimen.mini_player_height);
  }

  @Override
  public void unbind() {
    ShowsAdapter.GridViewHolder target = this.target;
    // A second unbind call fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are cleared; the pixel height keeps the value read in the constructor.
    target.layout = null;
    target.logo = null;
    target.btn_play_pause = null;
    target.show_title = null;
    target.show_description = null;
  }
}
