/*
 * Finds the logo, title and slogan views of a station sort row and assigns them to a
 * StationSortAdapter.ItemViewHolder; unbind nulls them and rejects a second call with an
 * IllegalStateException.
 */
package com.garletor.radyo7.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garletor.radyo7.R;

public class StationSortAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private StationSortAdapter.ItemViewHolder target;

  public StationSortAdapter$ItemViewHolder_ViewBinding(StationSortAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is required, so a layout lacking one of these ids fails here instead of leaving
    // a null field.
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.slogan = Utils.findRequiredViewAsType(source, R.id.slogan, "field 'slogan'", TextView.class);
  }

  @Override
  public void unbind() {
    StationSortAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logo = null;
    target.title = null;
    target.slogan = null;
  }
}
