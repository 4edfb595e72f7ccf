/*
 * Binds the shows list and its sizing values to a ShowsFragment. The constructor finds the
 * rv_stations RecyclerView and reads four pixel dimensions and an integer span count. unbind()
 * clears the list reference and throws if it is called a second time.
 */
package com.garletor.radyo7.fragment;

import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garletor.radyo7.R;

public class ShowsFragment_ViewBinding implements Unbinder {
    private ShowsFragment target;

    public ShowsFragment_ViewBinding(ShowsFragment target, View source) {
        this.target = target;

        target.rv_shows = Utils.findRequiredViewAsType(source, R.id.rv_stations, "field 'rv_shows'", RecyclerView.class);
        Resources res = source.getContext().getResources();
        target.grid_item_margin = res.getDimensionPixelSize(R.dimen.grid_item_margin);
        target.list_item_margin = res.getDimensionPixelSize(R.dimen.list_item_margin);
        target.rv_grid_pading = res.getDimensionPixelSize(R.dimen.rv_grid_pading);
        target.rv_list_pading = res.getDimensionPixelSize(R.dimen.rv_list_pading);
        target.station_grid_item_size = res.getInteger(R.integer.station_grid_item_size);
    }

    @Override
    public void unbind() {
        ShowsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the view reference is cleared; the dimension and span fields keep their values.
        target.rv_shows = null;
    }
}
