/*
 * Drives MainActivity through Host under Robolectric and checks what its lists display: the splash
 * version, station names with their now-playing artist and song in list and grid layouts, the
 * shows tab, adapters fed directly, and the replacement of the now-playing poll worker. Every test
 * begins with Host.newProcess(), so no test reuses the previous test's app state. The helpers list
 * and rows read rows from the RecyclerView with id rv_stations, which both the stations and the
 * shows fragment use.
 */
package com.garletor.radyo7.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.garletor.radyo7.R;
import com.garletor.radyo7.adapter.EpisodesAdapter;
import com.garletor.radyo7.adapter.StationsAdapter;
import com.garletor.radyo7.fragment.ShowsFragment;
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
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.IntFunction;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void newProcess() {
        Host.newProcess();
        // the settings object outlives a test; each starts in list mode
        Data.getSettings(RuntimeEnvironment.getApplication()).setIsGrid(false);
    }

    /**
     * Serves both StationsFragment and ShowsFragment, since each holds its list under rv_stations;
     * getView() is null until the fragment has built its view.
     */
    private static RecyclerView list(androidx.fragment.app.Fragment fragment) {
        return fragment.getView().findViewById(R.id.rv_stations);
    }

    /** The texts of one id in each row of a list, in row order. */
    private static List<String> rows(RecyclerView rv, int id) {
        // getChildCount counts only the laid-out child views, not the adapter's items, so the
        // lists compared here must be short enough for every row to be on screen.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void startShowsTheVersionThenTabsAndStationsWithNowPlaying() throws Exception {
        MainActivity main = Host.start();

        // The version is read from the splash window and the list texts from the main window, both
        // after Host.start() returns.
        assertTrue(Host.texts(Host.splash.getWindow().getDecorView()).contains("Version 6.0.29"));
        List<String> texts = Host.texts(main.getWindow().getDecorView());
        // containsAll ignores order and duplicates; passing texts.toString() as the message prints
        // every text found when one is missing.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Radio", "Shows",
                "Radyo 7", "Radyo 7 Türkü", "Radyo 7 Klasik", "Sabah Haberleri", "Ayşe Demir")));
    }

    @Test
    public void stationListShowsEachRowsNowPlayingInListAndGrid() throws Exception {
        Host.start();
        // The now-playing data for all stations comes from one request to
        // /app/get_current_track/all.js, which the server records.
        assertTrue(Host.standIn().requests().contains("/app/get_current_track/all.js"));
        RecyclerView rv = list(StationsFragment.getInstance());

        // With the grid setting off, the GridLayoutManager has one span and the rows use
        // ListViewHolder.
        assertEquals(1, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertTrue(rv.getChildViewHolder(rv.getChildAt(0)) instanceof StationsAdapter.ListViewHolder);
        assertEquals(Arrays.asList("Radyo 7", "Radyo 7 Türkü", "Radyo 7 Klasik"), rows(rv, R.id.station_name));
        assertEquals(Arrays.asList("Ayşe Demir", "Mehmet Kaya", "Oda Orkestrası"), rows(rv, R.id.artist_name));
        assertEquals(Arrays.asList("Sabah Haberleri", "Uzun İnce Bir Yol", "Bahar"), rows(rv, R.id.song_name));

        // a station without a logo, moved first (as a saved sort does) into a row that showed a logo, shows none
        IntFunction<ImageView> logo = row -> rv.getChildAt(row).findViewById(R.id.station_logo);
        // Logos load asynchronously, so the test waits up to 10000 ms for rows 0 and 2 to show
        // one; without this wait a null drawable later could just mean the logo has not loaded
        // yet.
        assertTrue(Host.idleUntil(() -> logo.apply(0).getDrawable() != null && logo.apply(2).getDrawable() != null, 10000));
        // The logo URL is a private field, so reflection blanks the third station's
        // url_logo_square.
        Field url = Station.class.getDeclaredField("url_logo_square");
        url.setAccessible(true);
        url.set(Data.stations.get(2), "");
        // Rotating by 1 moves the last station, Radyo 7 Klasik with its blank URL, to index 0 and
        // shifts the others down. Row 0 had shown Radyo 7's logo, so the reused row must drop it.
        Collections.rotate(Data.stations, 1);
        StationsFragment.getInstance().updateData();
        // A condition that is never true makes idleUntil just run the looper for 200 ms, letting
        // the rebind from updateData finish.
        Host.idleUntil(() -> false, 200);
        assertEquals("Radyo 7 Klasik", rows(rv, R.id.station_name).get(0));
        assertNull(logo.apply(0).getDrawable());
        // Row 1 now shows Radyo 7, whose logo stays.
        assertNotNull(logo.apply(1).getDrawable());
        // Rotating back by -1 restores the order 1, 2, 3 that the grid assertions below expect.
        Collections.rotate(Data.stations, -1);

        // the list/grid setting, applied as the settings screen applies it
        Data.getSettings(rv.getContext()).setIsGrid(true);
        // layoutManager() applies the setting to the list; changing the setting alone does not.
        StationsFragment.getInstance().layoutManager();
        Host.idleUntil(() -> false, 200);

        // Grid mode gives two spans and GridViewHolder rows that still show the same artists and
        // songs.
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertTrue(rv.getChildViewHolder(rv.getChildAt(0)) instanceof StationsAdapter.GridViewHolder);
        assertEquals(Arrays.asList("Ayşe Demir", "Mehmet Kaya", "Oda Orkestrası"), rows(rv, R.id.artist_name));
        assertEquals(Arrays.asList("Sabah Haberleri", "Uzun İnce Bir Yol", "Bahar"), rows(rv, R.id.song_name));
    }

    @Test
    public void showsTabListsTheShows() throws Exception {
        MainActivity main = Host.start();
        TabLayout tabs = main.findViewById(R.id.tablayout);
        // Tab index 1 is Shows; the 200 ms idle lets ShowsFragment build its list before it is
        // read.
        tabs.getTabAt(1).select();
        Host.idleUntil(() -> false, 200);

        RecyclerView rv = list(ShowsFragment.getInstance());
        assertEquals(View.VISIBLE, rv.getVisibility());
        // The show rows come from /app/get_show_list.js.
        assertTrue(Host.standIn().requests().contains("/app/get_show_list.js"));
        assertEquals(Arrays.asList("Günün Konusu", "Türkü Saati"), rows(rv, R.id.show_name));
        assertEquals(Arrays.asList("Her sabah bir konu", "Haftanın türküleri"), rows(rv, R.id.show_title));
    }

    @Test
    public void loadedDataReachesTheSplashTheStationRowsAndEpisodeTaps() throws Exception {
        MainActivity main = Host.start();
        // a subset of the stations, as a filtered list gives
        StationsAdapter stations = new StationsAdapter(main);
        // subList(2, 3) holds only the third station, so adapter position 0 binding to Radyo 7
        // Klasik shows the adapter reads its own list rather than Data.stations, whose position 0
        // is Radyo 7.
        stations.updateData(Data.stations.subList(2, 3));
        // createViewHolder and bindViewHolder are RecyclerView.Adapter's public entry points, so
        // the row is built without a RecyclerView; getItemViewType(0) picks the matching list or
        // grid holder.
        RecyclerView.ViewHolder row = stations.createViewHolder(new FrameLayout(main), stations.getItemViewType(0));
        stations.bindViewHolder(row, 0);
        assertEquals("Radyo 7 Klasik", ((TextView) row.itemView.findViewById(R.id.station_name)).getText().toString());

        // the launcher opens the splash again while the process still holds the app details
        while (Host.nextStartedActivity() != null) ;
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash's next start intent must name MainActivity.
        assertEquals(MainActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());

        EpisodesAdapter episodes = new EpisodesAdapter(main);
        // A one-element array lets the lambda count taps, since a lambda can only capture
        // effectively final locals.
        int[] taps = {0};
        episodes.setOnItemClickListener((view, position) -> taps[0]++);
        // The holder is created but never bound, so a click on an unbound episode row must still
        // reach the listener.
        episodes.onCreateViewHolder(new FrameLayout(main), 0).itemView.performClick();
        assertEquals(1, taps[0]);
    }

    @Test
    public void aStationLoadReplacesTheFirstNowPlayingPoll() throws Exception {
        // The worker is read before start so the test can see it replaced; before may be null or a
        // worker left over from an earlier test.
        Object before = ReflectionHelpers.getStaticField(StationsFragment.class, "worker");
        Host.start();
        StationsFragment f = StationsFragment.getInstance();
        // the stations loaded again (after a full close) stop the 15 s poll started before
        assertTrue(Host.idleUntil(() -> ReflectionHelpers.getStaticField(StationsFragment.class, "worker") != before, 20000));
        ExecutorService first = ReflectionHelpers.getStaticField(StationsFragment.class, "worker");
        // With Data.stations null, the test expects layoutManager() to load the stations again,
        // install another worker and shut down the first.
        Data.stations = null;
        f.layoutManager();
        assertTrue(Host.idleUntil(() -> ReflectionHelpers.getStaticField(StationsFragment.class, "worker") != first, 20000));
        assertTrue(first.isShutdown());
    }
}
