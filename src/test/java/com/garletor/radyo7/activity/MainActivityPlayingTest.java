/*
 * Runs MainActivity with a station playing, using helpers from StationPlayerFragmentTest and
 * PodcastPlayerFragmentTest to reset the static app state, start playback and wait on conditions.
 * Tests share a station, walk the back-press exit dialog through its three buttons, and switch the
 * system to night mode to check that the recreated activity keeps the same player and playback,
 * for a station and for a podcast episode. After each test the player is released and the shared
 * server is reset, since tests change the files it serves.
 */
package com.garletor.radyo7.activity;

import static com.garletor.radyo7.fragment.PodcastPlayerFragmentTest.showRows;
import static com.garletor.radyo7.fragment.StationPlayerFragmentTest.await;
import static com.garletor.radyo7.fragment.StationPlayerFragmentTest.player;
import static com.garletor.radyo7.fragment.StationPlayerFragmentTest.playing;
import static com.garletor.radyo7.fragment.StationPlayerFragmentTest.startAndPlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Process;
import android.widget.TextView;

import com.garletor.radyo7.R;
import com.garletor.radyo7.fragment.PodcastPlayerFragment;
import com.garletor.radyo7.fragment.StationPlayerFragment;
import com.garletor.radyo7.fragment.StationPlayerFragmentTest;
import com.garletor.radyo7.service.PlayerService;
import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.stubs.RealTimeAudioTrack;
import com.garletor.radyo7.stubs.SessionRoute;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Data;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.function.BooleanSupplier;

/** A playing station (and episode): share, exit and night mode. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPlayingTest {

    @Before
    public void reset() {
        // Clears the static app state the previous test's activity and player left behind.
        StationPlayerFragmentTest.resetApp();
    }

    @After
    public void release() throws Exception {
        StationPlayerFragmentTest.releasePlayer();
        // Undoes served files a test changed, such as tracks/2.json in the night-mode test.
        Host.standIn().reset();
    }

    @Test
    public void shareSendsTheStationImageTextAndLink() throws Exception {
        // Starts MainActivity and plays the station in row 1; the share text is expected to name
        // Radyo 7 Türkü.
        startAndPlay(1);
        player().getView().findViewById(R.id.btn_share).performClick();
        Intent[] started = new Intent[1];
        // Takes started activities until one is a chooser, passing over any others; the array lets
        // the lambda keep the match.
        await("chooser", () -> (started[0] = Host.nextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(started[0].getAction()));
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text holds the station, the now playing 'title - artist', and ends with the station
        // URL after a space.
        assertTrue(text, text.contains("Radyo 7 Türkü") && text.contains("Uzun İnce Bir Yol - Mehmet Kaya")
                && text.endsWith(" " + Data.activeStation.getUrl()));
        // The image is attached as a stream Uri pointing to a non-empty local file.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void backOnAMinimizedPlayerAsksToExit() throws Exception {
        MainActivity main = startAndPlay(1);
        // The first back only minimizes the player; the second, with the mini player showing,
        // opens the exit dialog.
        main.onBackPressed();
        assertTrue(Config.isMiniPlayer);
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // A final copy for the lambda, since dialog is reassigned later.
        AlertDialog asked = dialog;
        asked.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await("no closes the dialog", () -> !asked.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Neutral sends the task to the background without stopping playback.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        await("neutral moves the task back", () -> shadowOf(main).isTaskMovedToBack());
        assertTrue("and keeps playing", playing());

        // A sleep timer is set so the yes path can be checked to cancel it.
        Config.sleepModeReceiver(main, 30);
        main.onBackPressed();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Yes finishes the activity, starts home, removes the player fragment, cancels the timer,
        // clears notifications, stops PlayerService and kills the process.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("yes finishes", main::isFinishing);
        Intent home = Host.nextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertNull("player gone", StationPlayerFragment.getInstance());
        assertNull("timer cancelled", Config.sleepModeReceiverTimer);
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(nm).size());
        assertEquals(PlayerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The system switches to night mode: MainActivity is recreated with the night colours. */
    static void night(MainActivity main) {
        // The day colour is read first so a different colour afterwards shows the recreated
        // activity took the night resources.
        int dayTint = main.getResources().getColor(R.color.logo_tint);
        // The qualifiers change before the configuration change so the recreated activity resolves
        // night resources.
        RuntimeEnvironment.setQualifiers("+night");
        Configuration night = new Configuration(main.getResources().getConfiguration());
        main.onConfigurationChanged(night);
        // MainActivity.Current is the live instance, which differs from the old reference once the
        // activity is recreated.
        await("recreated with the night colours", () -> MainActivity.Current != main
                && MainActivity.Current.getResources().getColor(R.color.logo_tint) != dayTint);
    }

    @Test
    public void nightModeRecreatesWithTheOtherThemeAndKeepsPlaying() throws Exception {
        night(startAndPlay(1));
        // The same player fragment instance must sit in player_container of the new activity.
        await("keeps playing", () -> playing()
                && player() == MainActivity.Current.getSupportFragmentManager().findFragmentById(R.id.player_container));
        // the restored station list marks the playing row, and the 15 s poll goes on updating it
        await("row marked", () -> StationPlayerFragmentTest.row(MainActivity.Current, 1).findViewById(R.id.btn_play_pause).isSelected());
        // Changing the served track file makes the next poll return a new title for row 1; the 40
        // s wait leaves room for more than one poll.
        Host.standIn().change("tracks/2.json", "{\"id\": \"112\", \"station_id\": \"2\", \"title\": \"Ben Seni Sevdiğimi\", \"sub_title\": \"Mehmet Kaya\"}");
        assertTrue("next poll", Host.idleUntil(() -> "Ben Seni Sevdiğimi".equals(((TextView) StationPlayerFragmentTest
                .row(MainActivity.Current, 1).findViewById(R.id.song_name)).getText().toString()), 40000));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = {RealTimeAudioTrack.class, SessionRoute.Session.class, SessionRoute.Controls.class})
    public void nightModeWhileAnEpisodePlaysKeepsItsPlayerReachable() throws Exception {
        // Clears the static podcast player a previous test may have left.
        PodcastPlayerFragment.podcastPlayer = null;
        MainActivity main = Host.start();
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(1).select();
        // Tab 1 lists shows; the first row is clicked once rows exist.
        await("shows", () -> showRows() != null && showRows().getChildCount() > 0);
        showRows().getChildAt(0).performClick();
        // The episode counts as playing only when the fragment exists, reports playing and its
        // player position has moved past 0.
        BooleanSupplier episodePlays = () -> PodcastPlayerFragment.getInstance() != null && PodcastPlayerFragment.getInstance().getPlaying()
                && PodcastPlayerFragment.getInstance().fs_podcastPlayer.getCurrentPosition() > 0;
        await("episode plays", episodePlays);
        night(main);
        await("episode plays after the recreate", episodePlays);

        // the notification's pause action, as PlayerServiceTest taps it
        PlayerService service = Host.startLastService();
        await("notification", () -> shadowOf(service).getLastForegroundNotification() != null);
        // actions[1] is expected to be the pause action; the intent saved in its PendingIntent is
        // replayed into onStartCommand.
        Intent pause = shadowOf(shadowOf(service).getLastForegroundNotification().actions[1].actionIntent).getSavedIntent();
        assertEquals("action_pause", pause.getAction());
        service.onStartCommand(pause, 0, 2);
        await("episode paused", () -> !PodcastPlayerFragment.getInstance().getPlaying());
        // Releases the episode player the test started.
        PodcastPlayerFragment.getInstance().fs_podcastPlayer.release();
    }
}
