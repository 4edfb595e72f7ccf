/*
 * Shows the radio stations in a RecyclerView, either as a grid or as a one-column list, and keeps
 * their now-playing data fresh. When the view is ready, layoutManager either sets up the list from
 * the static Data.stations or, when that is still null, runs FetchStationsTask. That task's
 * callback calls layoutManager again, now with data, and then fetches current songs. The first
 * song fetch starts a 15 s poll that refreshes this list and the player screen. Callbacks reach
 * the live screen through the static instance field, which onDestroyView clears.
 */
package com.garletor.radyo7.fragment;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindInt;
import butterknife.BindView;

import com.garletor.radyo7.R;
import com.garletor.radyo7.activity.MainActivity;
import com.garletor.radyo7.adapter.StationsAdapter;
import com.garletor.radyo7.itemdecoration.GridSpacingItemDecoration;
import com.garletor.radyo7.receiver.NetworkUtil;
import com.garletor.radyo7.task.AsyncResponse;
import com.garletor.radyo7.task.FetchCurrentSongTask;
import com.garletor.radyo7.task.FetchStationsTask;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Data;
import com.garletor.radyo7.util.Event;
import com.garletor.radyo7.util.ItemClickSupport;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Station list screen. The last instance made (by newInstance(), or by the FragmentManager restoring
 * it after a recreate) or given a view again is kept in a static field so that callbacks and other
 * screens can reach it through getInstance(). onDestroyView clears that field.
 */
public class StationsFragment extends BaseFragment {
    /**
     * Copied from the settings each time layoutManager runs with loaded stations, and handed to
     * the adapter by changeView so its item style matches the layout manager.
     */
    private Boolean isGrid = false;
    private static StationsFragment stationFragment;
    /** The 15 s now-playing poll; a new station load stops the one before it. */
    private static ScheduledExecutorService worker;

    /**
     * Column count in grid mode; list mode always uses 1. This field and the dimension fields
     * below are filled in by StationsFragment_ViewBinding.
     */
    @BindInt(R.integer.station_grid_item_size)
    int station_grid_item_size;

    @BindView(R.id.rv_stations)
    RecyclerView rv_stations;

    @BindDimen(R.dimen.grid_item_margin)
    int grid_item_margin;

    @BindDimen(R.dimen.list_item_margin)
    int list_item_margin;

    @BindDimen(R.dimen.rv_grid_pading)
    int rv_grid_pading;

    @BindDimen(R.dimen.rv_list_pading)
    int rv_list_pading;

    /**
     * Kept so layoutManager can remove the previous decoration before adding a new one; otherwise
     * each re-layout would stack another set of offsets on every item.
     */
    private GridSpacingItemDecoration gridSpacingItemDecoration;

    /**
     * Null until layoutManager first runs with stations, and reset in onDestroyView, so each new
     * view gets its own adapter.
     */
    public StationsAdapter stationsAdapter;

    public static StationsFragment newInstance() {
        stationFragment = new StationsFragment();
        return stationFragment;
    }

    public StationsFragment() {
        stationFragment = this;
        layoutId = R.layout.fragment_station;
    }

    public static StationsFragment getInstance() {
        return stationFragment;
    }

    @Override
    protected void viewRef(View view) {
        // Registers again here because onDestroyView cleared the field while this object may be
        // shown again.
        stationFragment = this;
        Config.sendAnalyticsEvent(getContext(), Event.stationList, null, null, true);

        layoutManager();
    }

    @Override
    protected void handler() {
        ItemClickSupport.addTo(rv_stations).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Skips RecyclerView.NO_POSITION (-1) and any position past the current list, for
                // example after Data.stations was replaced.
                if (Data.stations != null && position >= 0 && position < Data.stations.size()) {
                    MainActivity.Current.click_station(Data.stations.get(position));
                }
            }
        });
    }


    /**
     * Example: in grid mode with station_grid_item_size 3, the padding is rv_grid_pading on both
     * sides and the list has 3 columns spaced by grid_item_margin. In list mode the left padding
     * is 0, the right padding is rv_list_pading, and the list has 1 column spaced by
     * list_item_margin. Calling this again with new settings relays the list out in place.
     */
    public void layoutManager() {
        // rv_stations is null before binding and after unbind, so a late fetch callback does
        // nothing here.
        if (rv_stations == null) {
            return;
        }
        if (Data.stations == null) {
            // The fetch callback calls this method again, and with stations loaded it then takes
            // the else branch.
            stationsTask();
        } else {
            isGrid = Data.getSettings(getContext()).getIsGrid();

            rv_stations.setPadding(isGrid ? rv_grid_pading : 0, 0, isGrid ? rv_grid_pading : rv_list_pading, 0);
            rv_stations.setLayoutManager(new GridLayoutManager(getLifecycleActivity(),
                    (isGrid ? station_grid_item_size : 1)));
            if (gridSpacingItemDecoration != null) {
                rv_stations.removeItemDecoration(gridSpacingItemDecoration);
            }
            gridSpacingItemDecoration = new GridSpacingItemDecoration(isGrid ? station_grid_item_size : 1,
                    isGrid ? grid_item_margin : list_item_margin, true, 0);
            rv_stations.addItemDecoration(gridSpacingItemDecoration);

            // The adapter is made only once per view; later calls only change the layout and
            // refresh the data.
            if (stationsAdapter == null) {
                stationsAdapter = new StationsAdapter(getLifecycleActivity());
                rv_stations.setAdapter(stationsAdapter);
            }
            updateData();
        }
    }

    public void notifyAdapter() {
        if (stationsAdapter != null) stationsAdapter.notifyDataSetChanged();
    }

    /**
     * Pushes the current Data.stations to the adapter and then the grid or list mode. Called on
     * resume, after the first song fetch and on every poll tick.
     */
    public void updateData() {
        if (stationsAdapter != null) stationsAdapter.updateData(Data.stations);
        changeView();
    }

    public void changeView() {
        if (stationsAdapter != null) stationsAdapter.changeView(isGrid);
    }

    private void stationsTask() {
        getRunner().executeAsync(new FetchStationsTask(getLifecycleActivity(), new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                // A null result means nothing was loaded, so the list is not built and no poll
                // starts.
                if (output != null) {
                    layoutManager();
                    task_current_song();
                }
            }
        }));
    }

    private void task_current_song() {
        // The poll below outlives this fragment (a recreate makes a new one), so it asks the
        // application's context.
        final Context context = getContext().getApplicationContext();
        getRunner().executeAsync(new FetchCurrentSongTask(getContext(), "all", new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                updateData();

                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        // A tick does nothing while offline or while no stations are loaded; the
                        // next tick tries again.
                        if (NetworkUtil.connectedOrConnecting(context) && Data.stations != null) {
                            getRunner().executeAsync(new FetchCurrentSongTask(context, "all", new AsyncResponse() {
                                @Override
                                public void processFinish(Object output) {
                                    // Goes through getInstance rather than this object, so ticks
                                    // update whichever fragment currently has a view and skip
                                    // updates while none does.
                                    if (StationsFragment.getInstance() != null) {
                                        StationsFragment.getInstance().updateData();
                                    }

                                    if (Data.activeStation != null && StationPlayerFragment.getInstance() != null) {
                                        StationPlayerFragment.getInstance().setNowPlaying(Data.activeStation.getNow_playing());
                                        StationPlayerFragment.getInstance().nowPlayData();
                                    }
                                }
                            }));
                        }
                    }
                };
                if (worker != null) worker.shutdown();
                worker = Executors.newSingleThreadScheduledExecutor();
                // An initial delay of 0 makes the first tick run right away, then every 15 s.
                worker.scheduleAtFixedRate(task, 0, 15, TimeUnit.SECONDS);
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on return so that now-playing data fetched while paused is shown.
        updateData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter makes the next layoutManager attach a new one to the new
        // RecyclerView. Clearing the instance makes poll ticks skip list updates.
        stationsAdapter = null;
        stationFragment = null;
    }
}
