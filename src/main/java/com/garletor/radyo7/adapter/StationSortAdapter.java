/*
 * Shows stations in a reorderable RecyclerView and writes every move straight back into the saved
 * station order. Through the ItemTouchHelperAdapter and ItemTouchHelperViewHolder interfaces,
 * onItemSelected and onItemClear style a row as it is picked and released, and onItemMove reorders
 * it. Each move edits the list given to updateData in place, publishes it as Data.stationSorts and
 * saves it through Data.saveStationOrder.
 */
package com.garletor.radyo7.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garletor.radyo7.R;
import com.garletor.radyo7.activity.StationSortActivity;
import com.garletor.radyo7.itemdecoration.recyclerDragHelper.ItemTouchHelperAdapter;
import com.garletor.radyo7.itemdecoration.recyclerDragHelper.ItemTouchHelperViewHolder;
import com.garletor.radyo7.model.Station;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Data;

import java.util.List;

public class StationSortAdapter extends RecyclerView.Adapter<StationSortAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {

    private DisplayMetrics metrics;
    private List<Station> stations;
    private int sortDrawable;
    private Context context;


    public StationSortAdapter(Context context) {
        this.context = context;
    }


    /**
     * The list is kept by reference, and onItemMove later reorders that same list.
     */
    public void updateData(List<Station> stations) {
        if (this.stations != null) this.stations = null;
        this.stations = stations;
        notifyDataSetChanged();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves the item by swapping neighbours one step at a time, so the rows between shift by
        // one. Example: [A,B,C,D] moving 1 to 3 swaps at i=1 to give [A,C,B,D], then at i=2 to
        // give [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Station fromObject = this.stations.get(i);
                Station toObject = this.stations.get(i + 1);
                this.stations.set(i, toObject);
                this.stations.set(i + 1, fromObject);

            }
        } else {
            // Moving up mirrors this; when from equals to neither loop runs and the list is
            // unchanged, though it is still saved.
            for (int i = fromPosition; i > toPosition; i--) {
                Station fromObject = this.stations.get(i);
                Station toObject = this.stations.get(i - 1);
                this.stations.set(i, toObject);
                this.stations.set(i - 1, fromObject);
            }
        }

        // The saved order is the adapter's own list object, so Data.stationSorts and the adapter
        // share it afterwards.
        Data.stationSorts = this.stations;
        Data.saveStationOrder(context, Data.stationSorts);
        // Notifies a single move rather than a full refresh, matching the step-by-step swaps
        // above.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_sort_item, parent, false);
        view.setDrawingCacheEnabled(false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Station station = this.stations.get(position);
        if (station != null) {
            holder.title.setText(Config.isNotNull(station.getTitle()) ? station.getTitle() : "");
            holder.slogan.setText(Config.isNotNull(station.getSubtitle()) ? station.getSubtitle() : "");
            if(Config.hasURL(station.getLogo()))
                Config.loadImage.load(context, station.getLogo(), holder.logo, true, 0);
        }
    }

    @Override
    public int getItemCount() {
        return (stations != null ? stations.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        @BindView(R.id.logo)
        ImageView logo;

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.slogan)
        TextView slogan;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Greys and fades the picked row; the first pick while Config.startSorting is false sets
         * it and calls btnSave with SAVE_BUTTON on StationSortActivity.Current, later picks skip
         * that call.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
            itemView.setAlpha(0.7f);
            if(!Config.startSorting)
            {
                Config.startSorting = true;
                StationSortActivity.Current.btnSave(StationSortActivity.Current.SAVE_BUTTON);
            }
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.WHITE);
        }
    }

}
