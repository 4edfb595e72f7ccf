/*
 * Binds the sort screen's RecyclerView and save button from the window's views, and resolves its
 * three colors and three strings once from the context's resources. Unbind clears only the two
 * views; the colors and strings stay on the activity, and a second unbind throws
 * IllegalStateException.
 */
package com.garletor.radyo7.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garletor.radyo7.R;

public class StationSortActivity_ViewBinding implements Unbinder {
  private StationSortActivity target;

  public StationSortActivity_ViewBinding(StationSortActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public StationSortActivity_ViewBinding(StationSortActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the view tree or the view is not of the
    // requested class, naming the field in the message.
    target.rv_stations = Utils.findRequiredViewAsType(source, R.id.rv_stations, "field 'rv_stations'", RecyclerView.class);
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", Button.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.saveColor = ContextCompat.getColor(context, R.color.colorAccent);
    target.defaultColor = ContextCompat.getColor(context, R.color.c_eaeaea);
    target.savedColor = ContextCompat.getColor(context, R.color.c_25A539);
    target.str_save = res.getString(R.string.save);
    target.str_station_sort = res.getString(R.string.station_sort);
    target.str_station_sorted = res.getString(R.string.station_sorted);
  }

  @Override
  public void unbind() {
    StationSortActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_stations = null;
    target.btn_save = null;
  }
}
