/*
 * Fills StationsFragment's bound fields from its inflated view. The constructor looks up the
 * RecyclerView and reads the margins and paddings in pixels, plus the grid column count, from
 * resources. unbind later drops the view reference.
 */
package com.garletor.radyo7.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garletor.radyo7.R;

public class StationsFragment_ViewBinding implements Unbinder {
  private StationsFragment target;

  public StationsFragment_ViewBinding(StationsFragment target, View source) {
    this.target = target;

    // Throws if rv_stations is missing from the layout or has another type, so the fragment never
    // runs with that view unbound.
    target.rv_stations = Utils.findRequiredViewAsType(source, R.id.rv_stations, "field 'rv_stations'", RecyclerView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.grid_item_margin = res.getDimensionPixelSize(R.dimen.grid_item_margin);
    target.list_item_margin = res.getDimensionPixelSize(R.dimen.list_item_margin);
    target.rv_grid_pading = res.getDimensionPixelSize(R.dimen.rv_grid_pading);
    target.rv_list_pading = res.getDimensionPixelSize(R.dimen.rv_list_pading);
    target.station_grid_item_size = res.getInteger(R.integer.station_grid_item_size);
  }

  @Override
  public void unbind() {
    StationsFragment target = this.target;
    // A second unbind throws. Only the view field is cleared; the resource numbers stay on the
    // fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_stations = null;
  }
}
