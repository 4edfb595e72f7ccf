/*
 * Looks up an episode row's date, title and description TextViews and its play ImageButton within
 * the given item view and assigns them to the ViewHolder. Unbind nulls all four and throws
 * IllegalStateException if called again.
 */
package com.garletor.radyo7.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garletor.radyo7.R;

public class EpisodesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private EpisodesAdapter.ViewHolder target;

  public EpisodesAdapter$ViewHolder_ViewBinding(EpisodesAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from the row layout or the view has a
    // different class, so layout changes must keep these ids and types.
    target.episode_date = Utils.findRequiredViewAsType(source, R.id.episode_date, "field 'episode_date'", TextView.class);
    target.episode_title = Utils.findRequiredViewAsType(source, R.id.episode_title, "field 'episode_title'", TextView.class);
    target.episode_description = Utils.findRequiredViewAsType(source, R.id.episode_description, "field 'episode_description'", TextView.class);
    target.btn_play = Utils.findRequiredViewAsType(source, R.id.btn_play, "field 'btn_play'", ImageButton.class);
  }

  @Override
  public void unbind() {
    EpisodesAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.episode_date = null;
    target.episode_title = null;
    target.episode_description = null;
    target.btn_play = null;
  }
}
