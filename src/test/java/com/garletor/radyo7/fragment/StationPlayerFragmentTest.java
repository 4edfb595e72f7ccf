/*
 * Drives the station player under Robolectric: a row tapped in MainActivity's list opens
 * StationPlayerFragment, which plays that station's stream from the StandInServer. The static
 * helpers are public or package-level so other test classes can reuse them. resetApp runs before
 * each test and releasePlayer after it, because the fragment singleton, the active player and the
 * Config flags are statics that live on in the shared JVM. Headset and media-button events are
 * sent as broadcasts, while call states reach the manifest's receivers directly. Each test then
 * waits on playing or paused.
 */
package com.garletor.radyo7.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.garletor.radyo7.R;
import com.garletor.radyo7.activity.MainActivity;
import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Data;
import com.garletor.radyo7.util.PlayerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A station tapped in the list plays, its controls, headset and calls. */
@RunWith(RobolectricTestRunner.class)
public class StationPlayerFragmentTest {

    private MainActivity main;

    @Before
    public void reset() {
        resetApp();
    }

    /** The app's statics as a new process has them (test classes share one JVM per class). */
    public static void resetApp() {
        Host.newProcess();
        // Cleared so getInstance only returns a player made in this test.
        StationPlayerFragment.stationPlayer = null;
        PlayerConfig.active_player = 0;
        // The mini-player, call-listener and headset flags are statics the tests assert on, so
        // each test starts from these values.
        Config.isMiniPlayer = false;
        Config.phoneStateListener = null;
        com.cydarex.player.Config.headsetPlugOn = false;
    }

    @After
    public void release() {
        releasePlayer();
    }

    public static void releasePlayer() {
        if (player() != null && player().fs_radioPlayer != null) {
            // Skipped when no station was started, as when a test fails before playing.
            player().fs_radioPlayer.releaseAll();
        }
    }

    public static StationPlayerFragment player() {
        return StationPlayerFragment.getInstance();
    }

    /** The player's stream is up and set to play. */
    public static boolean playing() {
        StationPlayerFragment f = player();
        // STATE_READY alone is not enough, since a paused ExoPlayer can stay ready; getPlaying
        // must also be true.
        return f != null && f.fs_radioPlayer != null && f.fs_radioPlayer.exoPlayer != null
                && f.fs_radioPlayer.exoPlayer.getPlaybackState() == Player.STATE_READY && f.getPlaying();
    }

    public static boolean paused() {
        // Only needs the fragment to exist and report not playing; the stream's state is not
        // checked.
        return player() != null && !player().getPlaying();
    }

    static String streamUri() {
        // The URI of the item ExoPlayer holds, compared with the station's stream URL.
        return player().fs_radioPlayer.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    public static View row(MainActivity main, int position) {
        RecyclerView rv = main.findViewById(R.id.rv_stations);
        return rv.getChildAt(position);
    }

    /** Starts the app and taps the station row at position, as a user does, until it plays. */
    public static MainActivity startAndPlay(int position) throws Exception {
        MainActivity main = Host.start();
        row(main, position).performClick();
        // the looper's next step runs the fragment commit, before any other posted result
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue("station plays", Host.idleUntil(StationPlayerFragmentTest::playing, 20000));
        return main;
    }

    public static void await(String what, java.util.function.BooleanSupplier cond) {
        // Every wait gets 20 s, and the message names the awaited state if it fails.
        assertTrue(what, Host.idleUntil(cond, 20000));
    }

    @Test
    public void tappedStationPlaysItsStreamAndATapAgainToggles() throws Exception {
        main = startAndPlay(1);
        StationPlayerFragment f = player();
        // The player lands in player_container with its sheet expanded; row 1 holds station id 2,
        // whose first stream ExoPlayer plays.
        assertEquals(f, main.getSupportFragmentManager().findFragmentById(R.id.player_container));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(f.mBottomSheet).getState());
        assertEquals("2", Data.activeStation.getId());
        assertEquals(Data.activeStation.getStreams().get(0).getUrl(), streamUri());
        await("buttons show playing", () -> f.btn_play_pause.isSelected() && f.btn_mini_play_pause.isSelected()
                && row(main, 1).findViewById(R.id.btn_play_pause).isSelected());
        // Track details arrive from the StandInServer later, so they are awaited rather than
        // asserted at once.
        await("track shown", () -> "Uzun İnce Bir Yol".equals(f.track_title.getText().toString()));
        assertEquals("Mehmet Kaya", f.track_subtitle.getText().toString());
        com.garletor.radyo7.stubs.StandInServer server = Host.standIn();
        // startsWith lets any query string follow the cover path.
        await("cover fetched", () -> server.requests().stream().anyMatch(r -> r.startsWith("/media/img/track-102.png")));

        // A second tap on the playing station's row pauses it, and a third plays it again.
        row(main, 1).performClick();
        await("paused", () -> paused() && !f.btn_play_pause.isSelected());
        row(main, 1).performClick();
        await("plays again", StationPlayerFragmentTest::playing);
    }
    @Test
    public void hlsStreamPlaysAndItsTitleFramesFetchTheStationsTrack() throws Exception {
        Host.aacDecoder();
        main = Host.start();
        com.garletor.radyo7.stubs.StandInServer server = Host.standIn();
        // Stream.url is private, so reflection points station 2's first stream at an HLS playlist
        // before its row is tapped.
        java.lang.reflect.Field url = com.garletor.radyo7.model.Stream.class.getDeclaredField("url");
        url.setAccessible(true);
        url.set(Data.stations.get(1).getStreams().get(0), server.root() + "/media/hls/radyo-7-turku.m3u8");
        row(main, 1).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // A current manifest of type HlsManifest shows ExoPlayer loaded the stream as HLS.
        await("HLS stream plays", () -> playing() && player().fs_radioPlayer.exoPlayer.getCurrentManifest() instanceof HlsManifest);
        await("its title frame fetches the station's track", () -> server.requests().contains("/app/get_current_track/2.js"));
        await("track shown", () -> "Uzun İnce Bir Yol".equals(player().track_title.getText().toString()));
    }

    @Test
    public void controlsPlayPauseSkipMinimizeAndBack() throws Exception {
        main = startAndPlay(1);
        StationPlayerFragment f = player();
        // The full and the mini buttons drive the same playback.
        f.btn_play_pause.performClick();
        await("full button pauses", StationPlayerFragmentTest::paused);
        f.btn_mini_play_pause.performClick();
        await("mini button plays", StationPlayerFragmentTest::playing);

        f.btn_skip_next.performClick();
        // Next goes by list position from id 2 to id 3, whose stream URL contains radyo-7-klasik.
        await("next station plays", () -> "3".equals(Data.activeStation.getId()) && playing()
                && streamUri().contains("radyo-7-klasik"));
        f.btn_skip_previous.performClick();
        await("previous station plays", () -> "2".equals(Data.activeStation.getId()) && playing());
        f.btn_shuffle.performClick();
        await("related station plays", () -> "1".equals(Data.activeStation.getId()));

        f.btn_minimize.performClick();
        // Minimizing hides the full layout entirely (GONE) and shows the mini one.
        await("minimized", () -> f.lyt_mini_size.getVisibility() == View.VISIBLE && f.lyt_full_size.getVisibility() == View.GONE);
        assertTrue(Config.isMiniPlayer);
        // A tap on the mini layout expands the player again and clears isMiniPlayer.
        f.lyt_mini_size.performClick();
        await("expanded", () -> f.lyt_full_size.getVisibility() == View.VISIBLE && !Config.isMiniPlayer);
        // Back while expanded collapses the sheet and sets isMiniPlayer.
        main.onBackPressed();
        await("back minimizes", () -> BottomSheetBehavior.from(f.mBottomSheet).getState() == BottomSheetBehavior.STATE_COLLAPSED);
        assertTrue(Config.isMiniPlayer);
    }

    @Test
    public void nextAndPreviousWrapByListPosition() throws Exception {
        main = startAndPlay(2);
        // From position 2 (id 3) of three stations: next wraps to id 1, previous wraps back to 3,
        // previous gives 2, next gives 3.
        String[] expected = {"1", "3", "2", "3"};
        boolean[] next = {true, false, false, true};
        for (int i = 0; i < expected.length; i++) {
            if (next[i]) {
                player().nextStation();
            } else {
                player().prevStation();
            }
            // Copied to a final local so the lambda can capture it.
            String id = expected[i];
            await("station " + id, () -> id.equals(Data.activeStation.getId()));
        }
    }

    @Test
    public void shuffleTakesARelatedStationThatExists() throws Exception {
        main = startAndPlay(2);
        player().shuffleStation();
        await("a related station", () -> !"3".equals(Data.activeStation.getId()));
        // Station 3's related ids must contain the one chosen.
        assertTrue(Data.stations.get(2).getRelatedStations().contains(Data.activeStation.getId()));

        // A related id missing from the list is not taken: the next station by position is.
        Data.activeStation.getRelatedStations().clear();
        Data.activeStation.getRelatedStations().add("99");
        String from = Data.activeStation.getId();
        // Wraps by modulo; from position 2 of three stations, (2 + 1) % 3 = 0.
        int nextPos = (Data.activeStation.getPosition() + 1) % Data.stations.size();
        player().shuffleStation();
        await("next station instead", () -> !from.equals(Data.activeStation.getId()));
        assertEquals(Data.stations.get(nextPos).getId(), Data.activeStation.getId());

        // an empty related list also takes the next station
        Data.activeStation.getRelatedStations().clear();
        String from2 = Data.activeStation.getId();
        int nextPos2 = (Data.activeStation.getPosition() + 1) % Data.stations.size();
        player().shuffleStation();
        await("next station for none related", () -> !from2.equals(Data.activeStation.getId()));
        assertEquals(Data.stations.get(nextPos2).getId(), Data.activeStation.getId());
    }

    static void headset(int state) {
        // The state extra of ACTION_HEADSET_PLUG is 1 for plugged and 0 for unplugged.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
    }

    static void hook(int action) {
        // A media-button broadcast carrying a headset-hook key event with the given action.
        Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
        RuntimeEnvironment.getApplication().sendBroadcast(i);
    }

    @Test
    public void headsetHookTogglesUnplugPausesPlugResumes() throws Exception {
        main = startAndPlay(1);
        // Only key up toggles, so the down event alone must leave the station playing.
        hook(KeyEvent.ACTION_DOWN);
        Host.idleUntil(() -> false, 200);
        assertTrue("key down is ignored", playing());
        hook(KeyEvent.ACTION_UP);
        await("hook pauses", StationPlayerFragmentTest::paused);
        hook(KeyEvent.ACTION_UP);
        await("hook plays", StationPlayerFragmentTest::playing);

        // Plugging in while already playing changes nothing.
        headset(1);
        Host.idleUntil(() -> false, 200);
        assertTrue(playing());
        headset(0);
        await("unplug pauses", StationPlayerFragmentTest::paused);
        headset(1);
        await("plug resumes", StationPlayerFragmentTest::playing);

        // A station the user paused stays paused when the headset comes back.
        player().btn_play_pause.performClick();
        await("user pause", StationPlayerFragmentTest::paused);
        // Unplugging and plugging in after a user pause must not resume; 500 ms gives a wrong
        // resume time to show.
        headset(0);
        headset(1);
        Host.idleUntil(() -> false, 500);
        assertTrue(paused());
    }

    /** The phone's call state changes; with extraState, PHONE_STATE goes to the manifest's receivers. */
    static void phone(int callState, String extraState) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setCallState also reaches listeners registered on the TelephonyManager, which the steps
        // without extraState rely on.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(callState);
        if (extraState != null) {
            Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extraState);
            List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
            // The manifest is expected to declare two receivers for PHONE_STATE.
            assertEquals(2, receivers.size());
            for (ResolveInfo r : receivers) {
                ((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
            }
        }
    }

    @Test
    public void callsPauseAndIdleResumes() throws Exception {
        // Granted before start, so the app may listen for calls.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main = startAndPlay(1);
        phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        await("offhook pauses", StationPlayerFragmentTest::paused);
        // The listener exists by now, so the later steps without a broadcast reach the app through
        // it.
        assertNotNull("CallReceiver listens", Config.phoneStateListener);
        phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        await("idle resumes", StationPlayerFragmentTest::playing);
        // No broadcast is sent here, so only the registered listener can pause playback.
        phone(TelephonyManager.CALL_STATE_RINGING, null);
        await("ringing pauses", StationPlayerFragmentTest::paused);
        phone(TelephonyManager.CALL_STATE_IDLE, null);
        await("idle resumes", StationPlayerFragmentTest::playing);
    }

    @Test
    public void withoutPhonePermissionNoCallListener() throws Exception {
        // Denied before start, the opposite of the test above.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        main = startAndPlay(1);
        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        Host.idleUntil(() -> false, 500);
        assertTrue("ringing broadcast alone does not pause", playing());
        assertEquals(null, Config.phoneStateListener);
    }
}
