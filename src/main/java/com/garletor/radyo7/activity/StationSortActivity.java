/*
 * Lets the user reorder radio stations by dragging rows, then save the new order. On creation it
 * copies Data.stations into Data.stationSorts, hands that list to a StationSortAdapter and
 * attaches an ItemTouchHelper through SimpleItemTouchHelperCallback. The save button writes
 * Data.stationSorts via Data.saveStationOrder, calls Data.stationSort and shows a confirmation
 * state for two seconds. If the activity is destroyed without a save click, the Data.stations
 * order is written back instead and Config.startSorting is cleared.
 */
package com.garletor.radyo7.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;

import com.garletor.radyo7.R;
import com.garletor.radyo7.adapter.StationSortAdapter;
import com.garletor.radyo7.itemdecoration.DividerItemDecoration;
import com.garletor.radyo7.itemdecoration.LinearLayoutManagerWithSmoothScroller;
import com.garletor.radyo7.itemdecoration.recyclerDragHelper.SimpleItemTouchHelperCallback;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Data;
import com.garletor.radyo7.util.Event;

public class StationSortActivity extends BaseActivity {

    @BindColor(R.color.c_eaeaea)
    int defaultColor;
    @BindColor(R.color.c_25A539)
    int savedColor;
    @BindColor(R.color.colorAccent)
    int saveColor;
    @BindView(R.id.btn_save)
    Button btn_save;
    @BindView(R.id.rv_stations)
    RecyclerView rv_stations;
    @BindString(R.string.save)
    String str_save;
    @BindString(R.string.station_sort)
    String str_station_sort;
    @BindString(R.string.station_sorted)
    String str_station_sorted;
    @Override
    protected int setActivityIdentifier() {
        return R.layout.activity_station_sort;
    }

    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy only while it
     * still points here, so a newer instance created by recreate is not wiped by the old one's
     * teardown.
     */
    public static StationSortActivity Current;
    private StationSortAdapter stationSortAdapter;
    private CountDownTimer timer;
    private Boolean click_save = false;

    @Override
    protected void changeConfig() {
        recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Current = this;
        Config.sendAnalyticsEvent(this,Event.sortStations,null,null,true);
        btnSave(DEFAULT_BUTTON);
        // Refilled on every creation, so a recreate discards any unsaved drag order and starts
        // again from Data.stations.
        Data.stationSorts.clear();
        Data.stationSorts.addAll(Data.stations);

        rv_stations.addItemDecoration(new DividerItemDecoration(this));
        rv_stations.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this));
        rv_stations.smoothScrollToPosition(0);
        rv_stations.getItemAnimator().setChangeDuration(0);

        if (stationSortAdapter == null) {
            stationSortAdapter = new StationSortAdapter(this);
        }
        rv_stations.setAdapter(stationSortAdapter);
        stationSortAdapter.updateData(Data.stationSorts);

        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(stationSortAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rv_stations);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded so that onDestroy does not write the previous order back over the one
                // just saved.
                click_save = true;
                Data.saveStationOrder(StationSortActivity.this, Data.stationSorts);
                Data.stationSort(StationSortActivity.this);
                Config.startSorting = false;
                btnSave(SAVED_BUTTON);
                // Two-second countdown with no per-tick work; when it finishes the button returns
                // to its default look, and the null check returns early once the field has been
                // cleared.
                timer = new CountDownTimer(2000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (timer == null)
                            return;
                        cancel();
                        btnSave(DEFAULT_BUTTON);
                        timer = null;
                    }
                };
                timer.start();
            }
        });

    }
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Button states passed to btnSave; only SAVE_BUTTON leaves the button enabled, the other two
     * show it disabled.
     */
    public int DEFAULT_BUTTON = -1;
    public int SAVE_BUTTON = 0;
    public int SAVED_BUTTON = 1;
    /**
     * Picks a color and a label for the given state and applies both; for example SAVED_BUTTON (1)
     * gives savedColor with str_station_sorted and a disabled button. Any other value, a resolved
     * color of 0 or a label that Config.isNotNull rejects hides the button instead.
     */
    public void btnSave(int button) {
        int color = 0;
        String text = null;
        if (button == DEFAULT_BUTTON) {
            color = defaultColor;
        } else if (button == SAVE_BUTTON) {
            color = saveColor;
        } else if (button == SAVED_BUTTON) {
            color = savedColor;
        }
        if (button == DEFAULT_BUTTON) {
            text = str_station_sort;
        } else if (button == SAVE_BUTTON) {
            text = str_save;
        } else if (button == SAVED_BUTTON) {
            text = str_station_sorted;
        }
        if (color == 0 | !Config.isNotNull(text)) {
            btn_save.setVisibility(View.GONE);
            return;
        }
        btn_save.setBackgroundColor(color);
        btn_save.setBackgroundTintList(ColorStateList.valueOf(color));
        btn_save.setText(text);
        btn_save.setEnabled(button == SAVE_BUTTON ? true : false);
        btn_save.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Current == this)
            Current = null;
        // Cancelling here keeps the countdown from touching the button after teardown.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Without a save click, the order held in Data.stations is written back, dropping the
        // dragged order.
        if (!click_save) {
            Data.saveStationOrder(this, Data.stations);
            Config.startSorting = false;
        }
    }
}
