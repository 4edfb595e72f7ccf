/*
 * Drives the podcast side of MainActivity under Robolectric: a show tapped on the Shows tab opens
 * PodcastPlayerFragment, which plays episodes fetched from the StandInServer. newProcess runs
 * before each test and clears the fragment singletons and player settings that live on in the
 * shared JVM. openShow is then the usual start: it fills main, prefs and player, which the tests
 * and releasePlayer use. Resume positions are read from the default SharedPreferences under keys
 * episode_<id>. Most waits are Host.idleUntil calls with a budget in milliseconds.
 */
package com.garletor.radyo7.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garletor.radyo7.R;
import com.garletor.radyo7.activity.MainActivity;
import com.garletor.radyo7.adapter.EpisodesAdapter;
import com.garletor.radyo7.model.Show;
import com.garletor.radyo7.model.ShowEpisode;
import com.garletor.radyo7.service.PlayerService;
import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.stubs.RealTimeAudioTrack;
import com.garletor.radyo7.util.Data;
import com.garletor.radyo7.util.PlayerConfig;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Shows, the podcast player, its episodes sheet, resume and share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeAudioTrack.class)
public class PodcastPlayerFragmentTest {

    /**
     * Set by openShow and stays null in the one test that never opens a show.
     */
    private MainActivity main;
    /**
     * releasePlayer checks it for null, since episodeRowsShowTheReleaseDateAndDuration never sets
     * it; stationAndPodcastPlayersReplaceEachOther reassigns it to the newer fragment.
     */
    private PodcastPlayerFragment player;
    /**
     * The default preferences, where the app keeps each episode's resume position as a long under
     * episode_<id>.
     */
    private SharedPreferences prefs;

    @Before
    public void newProcess() {
        Host.newProcess();
        // Both player fragments keep themselves in statics that outlive a test, so getInstance
        // would otherwise return a previous test's fragment.
        PodcastPlayerFragment.podcastPlayer = null;
        StationPlayerFragment.stationPlayer = null;
        // The static active-player selector is reset because the tick test sets it to
        // PLAYER_STATION.
        PlayerConfig.active_player = 0;
        // Shows start as a list; the first test switches to the grid on purpose and relies on
        // starting from the list.
        Data.getSettings(RuntimeEnvironment.getApplication()).setIsGrid(false);
    }

    @After
    public void releasePlayer() {
        if (player != null && player.fs_podcastPlayer != null) {
            // Skipped when no show was opened, so the episode-rows test needs no player.
            player.fs_podcastPlayer.release();
        }
    }

    /** Starts the app, switches to the Shows tab and taps the show in the given row. */
    private void openShow(int row, String episodeId) throws Exception {
        main = Host.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
        selectTab(1);
        // Waits until the list has more than row children, so getChildAt(row) below is not null;
        // showRows stays null until ShowsFragment has a view.
        assertTrue(Host.idleUntil(() -> showRows() != null && showRows().getChildCount() > row, 20000));
        showRows().getChildAt(row).performClick();
        // Both the singleton and its podcast player must exist before player is taken, since
        // assertPlays dereferences fs_podcastPlayer.
        assertTrue(Host.idleUntil(() -> PodcastPlayerFragment.getInstance() != null
                && PodcastPlayerFragment.getInstance().fs_podcastPlayer != null, 30000));
        player = PodcastPlayerFragment.getInstance();
        // Callers pass the first episode with a file: 111 for row 0 and 121 for row 1.
        assertPlays(episodeId);
    }

    private void selectTab(int index) {
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(index).select();
        // With a condition that is never true and its result ignored, idleUntil just lets 200 ms
        // pass so the new tab's fragment can show its views.
        Host.idleUntil(() -> false, 200);
    }

    /**
     * Public and static so other tests can reach the Shows list; ShowsFragment reuses the
     * rv_stations id for it.
     */
    public static RecyclerView showRows() {
        return ShowsFragment.getInstance() == null || ShowsFragment.getInstance().getView() == null ? null
                : ShowsFragment.getInstance().getView().findViewById(R.id.rv_stations);
    }

    /** Waits until the episode plays past its start. */
    private void assertPlays(String episodeId) {
        // A position above 0 proves playback really began, not merely that Data.activeEpisode was
        // switched.
        assertTrue("plays " + episodeId, Host.idleUntil(() -> Data.activeEpisode != null && episodeId.equals(Data.activeEpisode.getId())
                && player.getPlaying() && player.fs_podcastPlayer.getCurrentPosition() > 0, 20000));
    }

    private void userSeeks(SeekBar bar, int ms) {
        // Calls the bar's listener with fromUser true, as a drag does; setProgress alone would
        // report fromUser false.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, ms, true);
    }

    private String requested(String path) throws Exception {
        // The first recorded request path that starts with path, or null if none was made.
        return Host.standIn().requests().stream().filter(r -> r.startsWith(path)).findFirst().orElse(null);
    }

    @Test
    public void tappingAShowPlaysItsFirstEpisodeWithAFileAndTappingItAgainToggles() throws Exception {
        openShow(0, "111");
        assertNotNull(requested("/app/get_show_episodes/11.js"));
        assertNotNull(requested("/media/audio/episode-111.wav"));
        assertEquals("Bölüm 1", player.track_title.getText().toString());
        assertEquals("Şehir ve trafik", player.track_subtitle.getText().toString());
        assertEquals("Bölüm 1", player.mini_track_title.getText().toString());
        assertTrue(Host.idleUntil(() -> player.show_logo.getDrawable() != null && player.bg_image.getDrawable() != null, 10000));
        assertNotNull(requested("/media/img/show-11-background.png"));
        // A selected play/pause button is how the player marks that it is playing.
        assertTrue(player.btn_play_pause.isSelected());

        // in the grid the same show's card toggles the episode
        Data.getSettings(main).setIsGrid(true);
        // Called so the list is rebuilt for the new grid setting; the 200 ms idle after it lets
        // the cards bind.
        ShowsFragment.getInstance().layoutManager();
        Host.idleUntil(() -> false, 200);
        // The playing show's card shows its own button selected too.
        assertTrue(showRows().getChildAt(0).findViewById(R.id.btn_play_pause).isSelected());
        showRows().getChildAt(0).performClick();
        assertTrue(Host.idleUntil(() -> !player.getPlaying() && !player.btn_play_pause.isSelected(), 5000));
        // The position taken at pause must not change over the next 2 s, proving the player
        // stopped and not just the button.
        long paused = player.fs_podcastPlayer.getCurrentPosition();
        Host.idleUntil(() -> false, 2000);
        assertFalse(player.getPlaying());
        assertEquals(paused, player.fs_podcastPlayer.getCurrentPosition());
        showRows().getChildAt(0).performClick();
        assertPlays("111");
        assertTrue(player.btn_play_pause.isSelected());
    }

    @Test
    public void playPauseSeekNextPreviousAndCompletion() throws Exception {
        openShow(1, "121");
        // At least 1 s of progress means start_time reads between 00:01 and 00:09.
        assertTrue(Host.idleUntil(() -> player.player_seek.getProgress() >= 1000, 5000));
        assertEquals(player.player_seek.getProgress(), player.player_mini_seek.getProgress());
        // The bar's max is the episode length in ms: 12000 for 121, shown as 00:12.
        assertEquals(12000, player.player_seek.getMax());
        assertEquals("00:12", player.end_time.getText().toString());
        assertTrue(player.start_time.getText().toString().matches("00:0[1-9]"));

        player.btn_play_pause.performClick();
        assertTrue(Host.idleUntil(() -> !player.btn_play_pause.isSelected() && !player.btn_mini_play_pause.isSelected(), 3000));
        long paused = player.fs_podcastPlayer.getCurrentPosition();
        Host.idleUntil(() -> false, 1000);
        // Same stopped-player check as in the first test, over 1 s.
        assertEquals(paused, player.fs_podcastPlayer.getCurrentPosition());
        player.btn_mini_play_pause.performClick();
        // The mini button resumes and the full bar passes the paused position, so both buttons
        // drive the one player.
        assertTrue(Host.idleUntil(() -> player.btn_mini_play_pause.isSelected()
                && player.player_seek.getProgress() > paused, 5000));

        // A drag on the full bar to 6 s must show on the mini bar and move the player itself.
        userSeeks(player.player_seek, 6000);
        assertTrue(Host.idleUntil(() -> player.player_mini_seek.getProgress() >= 6000, 5000));
        assertTrue(player.fs_podcastPlayer.getCurrentPosition() >= 6000);
        // at the end the next episode with a file starts (124, after it, has none)
        userSeeks(player.player_mini_seek, 11000);
        assertPlays("122");

        // Full and mini skip buttons are used in turn, each checked to move by exactly one
        // episode.
        player.btn_skip_next.performClick();
        assertPlays("123");
        player.btn_mini_skip_previous.performClick();
        assertPlays("122");
        player.btn_mini_skip_next.performClick();
        assertPlays("123");
        player.btn_skip_previous.performClick();
        assertPlays("122");
    }

    @Test
    public void notificationFollowsThePlayingEpisodePreviousKeepsItAndATickReturns() throws Exception {
        openShow(0, "111");
        // The PlayerService the app started, whose foreground notification is read below.
        PlayerService service = Host.startLastService();
        assertTrue(Host.idleUntil(() -> shadowOf(service).getLastForegroundNotification() != null, 10000));
        // The second notification action is titled Pause while the episode plays.
        assertEquals("Pause", shadowOf(service).getLastForegroundNotification().actions[1].title);

        // 110, before 111, has no file: previous changes nothing
        player.btn_skip_previous.performClick();
        Host.idleUntil(() -> false, 500);
        assertEquals("111", Data.activeEpisode.getId());
        assertEquals("Bölüm 1", player.track_title.getText().toString());
        assertPlays("111");

        // a tick of the one-second ticker while the progress is below 100, as after a switch from
        // the station player; a watchdog ends a tick that doesn't return, so the test fails instead
        PlayerConfig.active_player = PlayerConfig.PLAYER_STATION;
        player.player_seek.setProgress(50);
        AtomicBoolean stuck = new AtomicBoolean();
        Thread watchdog = new Thread(() -> {
            try {
                // 10 s is far past the 2 s the test idles, so the watchdog only acts if the tick
                // is stuck.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                return;
            }
            stuck.set(true);
            // Progress 100 lifts the below-100 condition, letting a stuck tick return so the test
            // fails on the assertion instead of hanging.
            player.player_seek.setProgress(100);
        });
        watchdog.start();
        Host.idleUntil(() -> false, 2000);
        // Interrupting the sleep makes the watchdog return without touching the bar.
        watchdog.interrupt();
        assertFalse("the tick did not return", stuck.get());
    }

    @Test
    public void episodesSheetListsPicksTogglesAndMinimizeClosesItFirst() throws Exception {
        openShow(1, "121");
        // The episodes list sits in a bottom sheet on scview, which btn_episodes expands and
        // collapses.
        BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(player.scview);
        player.btn_episodes.performClick();
        Host.idleUntil(() -> false, 300);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertEquals(View.VISIBLE, player.rv_episodes.getVisibility());
        // All four episodes are listed, 124 included, though it has no file.
        assertEquals(4, player.rv_episodes.getAdapter().getItemCount());
        List<String> rows = Host.texts(player.rv_episodes);
        assertEquals("Karadeniz", rows.get(1));
        assertEquals("Bozlak", rows.get(7));
        player.btn_episodes.performClick();
        Host.idleUntil(() -> false, 300);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());

        player.btn_episodes.performClick();
        Host.idleUntil(() -> false, 300);
        // Picking a row plays that episode and collapses the sheet.
        player.rv_episodes.getChildAt(1).performClick();
        assertPlays("122");
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        player.btn_episodes.performClick();
        Host.idleUntil(() -> false, 300);
        // A tap on the row of the episode that is playing pauses it and unselects the row's play
        // button; a second tap plays it again.
        player.rv_episodes.getChildAt(1).performClick();
        assertTrue(Host.idleUntil(() -> !player.getPlaying() && !player.rv_episodes.getChildAt(1).findViewById(R.id.btn_play).isSelected(), 3000));
        player.rv_episodes.getChildAt(1).performClick();
        assertPlays("122");

        // The first minimize only closes the sheet and leaves the full-size view; the second
        // shrinks the player and sets the shared isMiniPlayer flag.
        player.btn_minimize.performClick();
        Host.idleUntil(() -> false, 300);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertTrue(player.getViewIsFullSize());
        player.btn_minimize.performClick();
        Host.idleUntil(() -> false, 300);
        assertFalse(player.getViewIsFullSize());
        assertTrue(com.garletor.radyo7.util.Config.isMiniPlayer);
    }

    @Test
    public void resumePositionIsKeptPerEpisodeAndResetAtTheEnd() throws Exception {
        openShow(1, "121");
        // 121's position is saved while it plays; a saved 2000 ms or more gives a resume point to
        // check later.
        assertTrue(Host.idleUntil(() -> prefs.getLong("episode_121", 0) >= 2000, 10000));
        pickInSheet(1);
        assertPlays("122");
        // Moving to 122 keeps 121's saved position.
        long kept = prefs.getLong("episode_121", 0);
        assertTrue(kept >= 2000);
        // near its end, then away and back: 122 starts again from 0
        userSeeks(player.player_seek, 9000);
        // A user seek saves the position at once, exactly 9000.
        assertEquals(9000, prefs.getLong("episode_122", 0));
        pickInSheet(0);
        assertPlays("121");
        // 121 resumes at or past its saved position.
        assertTrue(player.fs_podcastPlayer.getCurrentPosition() >= kept);
        pickInSheet(1);
        // 9000 counts as near 122's end, so picking it again resets the saved position to 0; the
        // -1 default tells a stored 0 apart from a missing key.
        assertEquals(0, prefs.getLong("episode_122", -1));
        assertPlays("122");
        assertTrue(player.fs_podcastPlayer.getCurrentPosition() < 2000);
        // next and previous start the episode they move to from 0
        assertTrue(Host.idleUntil(() -> prefs.getLong("episode_122", 0) >= 1000, 5000));
        player.btn_skip_next.performClick();
        assertPlays("123");
        assertEquals(0, prefs.getLong("episode_123", -1));
    }

    /**
     * Opens the sheet and taps a row without waiting for playback; callers assert what plays.
     */
    private void pickInSheet(int row) {
        player.btn_episodes.performClick();
        Host.idleUntil(() -> false, 200);
        player.rv_episodes.getChildAt(row).performClick();
    }

    @Test
    public void shareSendsTheShowImageAndUrl() throws Exception {
        openShow(1, "121");
        main.findViewById(R.id.btn_share).performClick();
        Intent[] chooser = new Intent[1];
        // activities started before (such as the phone permission request) are passed over
        assertTrue(Host.idleUntil(() -> (chooser[0] = Host.nextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()), 10000));
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text must name Karadeniz and end with show 12's page on the StandInServer root.
        assertTrue(text, text.contains("Karadeniz") && text.endsWith(Host.standIn().root() + "/pages/show-12.html"));
    }

    @Test
    public void stationAndPodcastPlayersReplaceEachOther() throws Exception {
        openShow(1, "121");
        selectTab(0);
        // StationsFragment's list uses the same rv_stations id as the Shows list.
        RecyclerView stations = StationsFragment.getInstance().getView().findViewById(R.id.rv_stations);
        stations.getChildAt(0).performClick();
        assertTrue(Host.idleUntil(() -> StationPlayerFragment.getInstance() != null && StationPlayerFragment.getInstance().getPlaying(), 20000));
        // A tapped station puts StationPlayerFragment in player_container, clears the podcast
        // singleton and stops the old podcast player, which player still references.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.player_container) instanceof StationPlayerFragment);
        assertEquals(null, PodcastPlayerFragment.getInstance());
        assertFalse(player.getPlaying());

        selectTab(1);
        showRows().getChildAt(1).performClick();
        // A new PodcastPlayerFragment is made, so player is taken again below.
        assertTrue(Host.idleUntil(() -> PodcastPlayerFragment.getInstance() != null
                && PodcastPlayerFragment.getInstance().fs_podcastPlayer != null, 20000));
        player = PodcastPlayerFragment.getInstance();
        assertPlays("121");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.player_container) instanceof PodcastPlayerFragment);
    }

    @Test
    public void changePodcastChoosesTheFirstUnfinishedEpisodeWithAFile() throws Exception {
        openShow(1, "121");
        // The show's episodes in order, 121 first; activeEpisode is set to episodes.get(0) before
        // each changePodcast call.
        List<ShowEpisode> episodes = Data.activeShow.getEpisodes();
        // 121 is finished (10 s or less before its end), so 122 is chosen
        prefs.edit().putLong("episode_121", 2000).apply();
        Data.activeEpisode = episodes.get(0);
        player.changePodcast();
        assertEquals("122", Data.activeEpisode.getId());
        // all finished: every saved position of the show is cleared and 121 is chosen again
        prefs.edit().putLong("episode_122", 12000).putLong("episode_123", 11000).apply();
        Data.activeEpisode = episodes.get(0);
        player.changePodcast();
        assertEquals("121", Data.activeEpisode.getId());
        // The saved positions are removed outright, not set to 0.
        assertFalse(prefs.contains("episode_121") || prefs.contains("episode_122") || prefs.contains("episode_123"));
        // an episode of 10 s or less that was never started is chosen too
        Show shortShow = new Gson().fromJson("{\"id\": \"99\", \"title\": \"Kısa\", \"episodes\": ["
                + "{\"id\": \"991\", \"duration\": \"8\", \"position\": 0},"
                + "{\"id\": \"992\", \"duration\": \"8\", \"position\": 1, \"file\": \"" + Host.standIn().root() + "/media/audio/short.wav?secs=8\"}]}", Show.class);
        // The active show is swapped in memory, and changePodcast works on it from here on.
        Data.activeShow = shortShow;
        Data.activeEpisode = shortShow.getEpisodes().get(0);
        player.changePodcast();
        assertEquals("992", Data.activeEpisode.getId());
        assertPlays("992");
        // the active episode is the last and has no file: nothing is chosen, and no endless retry
        Data.activeEpisode = new Gson().fromJson("{\"id\": \"993\", \"duration\": \"8\", \"position\": 2}", ShowEpisode.class);
        // Gson fills the list as a mutable ArrayList, so the file-less 993 can be appended at
        // position 2.
        shortShow.getEpisodes().add(Data.activeEpisode);
        player.changePodcast();
        // changePodcast returns and leaves the active episode as it was.
        assertEquals("993", Data.activeEpisode.getId());
    }

    @Test
    public void episodeRowsShowTheReleaseDateAndDuration() {
        List<ShowEpisode> episodes = new Gson().fromJson("["
                + "{\"id\": \"1\", \"duration\": \"725\", \"created_at\": \"2024-05-02 09:00:00\", \"updated_at\": \"2024-05-03 10:30:00\"},"
                + "{\"id\": \"2\", \"duration\": \"3725\", \"created_at\": \"2024-05-09 09:00:00\"},"
                + "{\"id\": \"3\", \"duration\": \"1:30\", \"created_at\": \"2024-05-16\"}]",
                new TypeToken<List<ShowEpisode>>() { }.getType());
        EpisodesAdapter adapter = new EpisodesAdapter(RuntimeEnvironment.getApplication());
        adapter.updateData(episodes, 0);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            // Each row gets its own holder, bound outside any RecyclerView, so only the adapter's
            // binding is checked.
            EpisodesAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            shown[i] = ((TextView) holder.itemView.findViewById(R.id.episode_date)).getText().toString();
        }
        // updated_at is shown when present, and 725 s = 12 min 5 s reads 12:05.
        assertEquals("03.05.2024 - 12:05 dk", shown[0]);
        // 3725 s = 1 h 2 min 5 s, so hours appear: 01:02:05.
        assertEquals("09.05.2024 - 01:02:05 dk", shown[1]);
        // A date without a time is shown as given, and the duration 1:30, not a plain count of
        // seconds, reads 00:00.
        assertEquals("2024-05-16 - 00:00 dk", shown[2]);
    }

    @Test
    public void aStreamAfterAFileOnOnePlayerPlaysAndASeekBeforeItsLengthIsKnownHolds() throws Exception {
        // 121 has a downloaded copy in the app's files, so the player starts on a file
        var server = Host.standIn();
        String file = server.root() + "/media/audio/episode-121.wav?secs=12";
        // The copy sits under getFilesDir() at a path built from the whole URL string.
        java.io.File copy = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), file);
        // The slashes in the URL make nested directories, which must exist before the copy.
        copy.getParentFile().mkdirs();
        try (java.io.InputStream in = new java.net.URL(file).openStream()) {
            java.nio.file.Files.copy(in, copy.toPath());
        }
        // Only requests after this index count, so the download above is left out.
        int before = server.requests().size();
        openShow(1, "121");
        // No request for 121's audio after openShow shows it played from the copy.
        assertFalse(server.requests().subList(before, server.requests().size()).stream().anyMatch(r -> r.startsWith("/media/audio/episode-121")));

        android.os.Bundle stream = new android.os.Bundle();
        stream.putString("mediaURL", server.root() + "/media/audio/episode-122.wav?secs=13");
        // The mediaURL key moves the same player on to a streamed URL.
        player.fs_podcastPlayer.podcastPlayerSettings(stream);
        player.fs_podcastPlayer.startPlayer(0L);
        // The seek comes right after startPlayer, before the stream's length is known, and must
        // still hold at 5000.
        player.fs_podcastPlayer.seekTo(5000);
        assertEquals(5000, player.fs_podcastPlayer.getCurrentPosition());
        // Playback then advances from 5000, so the seek took effect on the stream.
        assertTrue(Host.idleUntil(() -> player.fs_podcastPlayer.getCurrentPosition() > 5500, 10000));
        // no load error moved the app on to the next episode
        assertEquals("121", Data.activeEpisode.getId());
    }
}
