/*
 * Reorders stations in StationSortActivity with a simulated long-press drag and follows the order
 * through. The drag changes only Data.stationSorts. Save copies that order into Data.stations and
 * keeps it across Host.newProcess() and a fresh start, while leaving without saving gives the
 * original order after the restart. ids joins the station ids into one string, so "123" is the
 * loaded order and "213" is the first row moved one place down.
 */
package com.garletor.radyo7.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garletor.radyo7.R;
import com.garletor.radyo7.fragment.StationsFragment;
import com.garletor.radyo7.model.Station;
import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.util.Data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StationSortActivityTest {

    @Before
    public void newProcess() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Host.newProcess();
    }

    /** Settings -> station sort, from the start. */
    static ActivityController<StationSortActivity> openSort() throws Exception {
        SettingsActivity settings = SettingsActivityTest.openSettings(Host.start());
        settings.findViewById(R.id.btn_station_sort).performClick();
        return Robolectric.buildActivity(StationSortActivity.class, Host.nextStartedActivity()).setup();
    }

    /** A long press on the first row, then a drag one and a half rows down, as a finger does it. */
    static void dragFirstRowDown(RecyclerView list) {
        View row = list.getChildAt(0);
        // All events share one down time, as one gesture must; only the event time advances.
        long down = SystemClock.uptimeMillis();
        // The coordinates are relative to the list, starting at the centre of its first row.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for one second, longer than the platform's long-press timeout, lets the drag
        // begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Fifteen steps of a tenth of a row height move the finger 1.5 rows, past the middle of
        // the second row, so the first two rows swap; the 20 ms idles let the list respond to each
        // move.
        for (int step = 1; step <= 15; step++) {
            y += row.getHeight() * 0.1f;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Lifting at the final position drops the row there.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String ids(List<Station> stations) {
        StringBuilder ids = new StringBuilder();
        for (Station station : stations) {
            ids.append(station.getId());
        }
        return ids.toString();
    }

    /** The station list's row titles, as MainActivity shows them. */
    static List<String> rows() {
        // Host.texts returns every text in the rows, not only the station names, so callers
        // compare positions with indexOf.
        return Host.texts(StationsFragment.getInstance().getView().findViewById(R.id.rv_stations));
    }

    @Test
    public void savedOrderIsAppliedToTheListAlsoAfterRestart() throws Exception {
        StationSortActivity sort = openSort().get();
        // Save is disabled until the order changes.
        assertFalse(sort.btn_save.isEnabled());

        dragFirstRowDown(sort.findViewById(R.id.rv_stations));
        assertEquals("213", ids(Data.stationSorts));
        assertTrue(sort.btn_save.isEnabled());
        // Until save is pressed, Data.stations keeps the order 1, 2, 3.
        assertEquals("123", ids(Data.stations));

        sort.btn_save.performClick();
        assertEquals("213", ids(Data.stations));
        // After saving, the button shows the station_sorted string.
        assertEquals(sort.getString(R.string.station_sorted), sort.btn_save.getText().toString());

        shadowOf(Looper.getMainLooper()).idle();
        Host.newProcess();
        Host.start();
        assertEquals("213", ids(Data.stations));
        List<String> rows = rows();
        // The main list follows the saved order: Türkü before Radyo 7, and Radyo 7 before Klasik.
        assertTrue(rows.indexOf("Radyo 7 Türkü") < rows.indexOf("Radyo 7"));
        assertTrue(rows.indexOf("Radyo 7") < rows.indexOf("Radyo 7 Klasik"));
    }

    @Test
    public void leavingWithoutSavingPutsTheOrderBack() throws Exception {
        ActivityController<StationSortActivity> sort = openSort();
        dragFirstRowDown(sort.get().findViewById(R.id.rv_stations));
        assertEquals("213", ids(Data.stationSorts));

        // Back, then pause, stop and destroy, run the whole exit path, so anything done on leaving
        // happens before the restart.
        sort.get().onBackPressed();
        sort.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        Host.newProcess();
        Host.start();
        assertEquals("123", ids(Data.stations));
    }
}
