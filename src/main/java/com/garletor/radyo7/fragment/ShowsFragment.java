/*
 * Shows the list of shows in a RecyclerView, laid out as a grid or a single column according to
 * the saved settings, and opens the podcast player when a show is tapped. layoutManager() is the
 * central step. If Data.shows is null it fetches the list and re-enters itself once the fetch
 * returns. Otherwise it applies padding, span count and spacing, creates the adapter once and
 * pushes the data. State is shared through the static Data and PlayerConfig fields and a static
 * reference to the current instance.
 */
package com.garletor.radyo7.fragment;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindInt;
import butterknife.BindView;

import com.garletor.radyo7.R;
import com.garletor.radyo7.activity.MainActivity;
import com.garletor.radyo7.adapter.ShowsAdapter;
import com.garletor.radyo7.itemdecoration.GridSpacingItemDecoration;
import com.garletor.radyo7.model.Show;
import com.garletor.radyo7.task.AsyncResponse;
import com.garletor.radyo7.task.FetchShowEpisodesTask;
import com.garletor.radyo7.task.FetchShowsTask;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Data;
import com.garletor.radyo7.util.Event;
import com.garletor.radyo7.util.ItemClickSupport;
import com.garletor.radyo7.util.PlayerConfig;

public class ShowsFragment extends BaseFragment {

    /**
     * The instance last made (by newInstance(), or by the FragmentManager restoring it after a
     * recreate) or given a view again, returned by getInstance(). It is null before the first and
     * after onDestroyView().
     */
    private static ShowsFragment showFragment;
    /**
     * Created in layoutManager() and set to null in onDestroyView(), so each new view gets a new
     * adapter attached to its new RecyclerView.
     */
    public ShowsAdapter showsAdapter;
    /**
     * Kept so the previous decoration can be removed before a new one is added; without that,
     * every layoutManager() call would stack another spacing.
     */
    private GridSpacingItemDecoration gridSpacingItemDecoration;
    /**
     * Read from the saved settings on each layoutManager() call that has data, and passed to the
     * adapter through changeView().
     */
    private Boolean isGrid = false;

    @BindView(R.id.rv_stations)
    RecyclerView rv_shows;

    @BindDimen(R.dimen.grid_item_margin)
    int grid_item_margin;

    @BindDimen(R.dimen.list_item_margin)
    int list_item_margin;

    @BindDimen(R.dimen.rv_grid_pading)
    int rv_grid_pading;

    @BindDimen(R.dimen.rv_list_pading)
    int rv_list_pading;

    @BindInt(R.integer.station_grid_item_size)
    int station_grid_item_size;

    /**
     * Registers the instance as current even when the system creates it rather than newInstance().
     */
    public ShowsFragment() {
        showFragment = this;
        layoutId = R.layout.fragment_station;
    }

    public static ShowsFragment newInstance() {
        showFragment = new ShowsFragment();
        return showFragment;
    }

    public static ShowsFragment getInstance() {
        return showFragment;
    }

    @Override
    protected void viewRef(View v) {
        // Takes the static reference back, because onDestroyView() clears it and a later view for
        // the same fragment needs it again.
        showFragment = this;
        Config.sendAnalyticsEvent(getContext(), Event.showList, null, null, true);
        layoutManager();
    }

    @Override
    protected void handler() {
        ItemClickSupport.addTo(rv_shows).setOnItemClickListener((recyclerView, position, v) -> {
            // Rejects a position outside Data.shows, such as one left over from a list that
            // changed after the tap.
            if (Data.shows != null && position >= 0 && position < Data.shows.size()) {
                Show show = Data.shows.get(position);
                // The playing show toggles play and pause. Another show that already has episodes
                // opens right away. A null or empty episode list triggers a fetch first.
                if (show.getEpisodes() != null && show.getEpisodes().size() != 0) {
                    // Compared by identity, and only while the podcast player is the active one;
                    // click_podcast receives false here, and activeEpisode is left unchanged.
                    if (show == Data.activeShow && PlayerConfig.active_player == PlayerConfig.PLAYER_PODCAST) {
                        MainActivity.Current.click_podcast(show, false);
                        return;
                    }
                    // A different show becomes active, starts from its first episode and is opened
                    // with true.
                    Data.activeShow = show;
                    if (Data.activeShow.getEpisodes() != null && Data.activeShow.getEpisodes().size() > 0) {
                        Data.activeEpisode = Data.activeShow.getEpisodes().get(0);
                        MainActivity.Current.click_podcast(Data.activeShow, true);
                    }
                } else {
                    // Episodes are not loaded yet; fetch them before opening the podcast player
                    getRunner().executeAsync(new FetchShowEpisodesTask(getContext(), show.getId(), new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            // The show is looked up again by position, so this relies on
                            // Data.shows keeping its order until the fetch finishes. The output is
                            // not read, and nothing opens if the show's episodes are still null or
                            // empty.
                            Data.activeShow = Data.shows.get(position);
                            if (Data.activeShow.getEpisodes() != null && Data.activeShow.getEpisodes().size() > 0) {
                                Data.activeEpisode = Data.activeShow.getEpisodes().get(0);
                                MainActivity.Current.click_podcast(Data.activeShow, true);
                            }
                        }
                    }));
                }
            }
        });
    }

    public void layoutManager() {
        // Nothing can be laid out until the view is bound.
        if (rv_shows == null) return;
        if (Data.shows == null) {
            // The fetch calls back into this method when its result is non-null, so the layout is
            // built once the data arrives.
            showsTask();
            return;
        }
        isGrid = Data.getSettings(getContext()).getIsGrid();
        // In grid mode both sides get rv_grid_pading; in list mode the left is 0 and only the
        // right gets rv_list_pading.
        rv_shows.setPadding(isGrid ? rv_grid_pading : 0, 0, isGrid ? rv_grid_pading : rv_list_pading, 0);
        // The span count is station_grid_item_size in grid mode and 1 in list mode, which makes
        // the list a one-column grid.
        rv_shows.setLayoutManager(new GridLayoutManager(getLifecycleActivity(), isGrid ? station_grid_item_size : 1));
        if (gridSpacingItemDecoration != null) {
            rv_shows.removeItemDecoration(gridSpacingItemDecoration);
        }
        gridSpacingItemDecoration = new GridSpacingItemDecoration(isGrid ? station_grid_item_size : 1, isGrid ? grid_item_margin : list_item_margin, true, 0);
        rv_shows.addItemDecoration(gridSpacingItemDecoration);
        // Only the layout manager and decoration are replaced on later calls; the existing adapter
        // is reused.
        if (showsAdapter == null) {
            showsAdapter = new ShowsAdapter(getLifecycleActivity());
            rv_shows.setAdapter(showsAdapter);
        }
        updateData();
    }

    public void notifyAdapter() {
        if (showsAdapter != null)
            showsAdapter.notifyDataSetChanged();
    }

    public void updateData() {
        if (showsAdapter != null) {
            showsAdapter.updateData(Data.shows);
        }
        changeView();
    }

    public void changeView() {
        if (showsAdapter != null) {
            showsAdapter.changeView(isGrid);
        }
    }

    private void showsTask() {
        getRunner().executeAsync(new FetchShowsTask(getLifecycleActivity(), new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                // A null result leaves the list unbuilt, and no retry is made here.
                if (output != null)
                    layoutManager();
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes the current Data.shows on return to the screen; while the adapter is null, both
        // this and changeView() do nothing.
        updateData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        showsAdapter = null;
        // getInstance() returns null from now on, until viewRef() runs for a new view.
        showFragment = null;
    }
}
