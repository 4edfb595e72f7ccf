package com.garletor.radyo7.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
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

/** Jobs 3, 4, 12 and 13: a station tapped in the list plays, its controls, headset and calls. */
@RunWith(RobolectricTestRunner.class)
public class StationPlayerFragmentTest {

    private MainActivity main;

    @Before
    public void reset() {
        Host.newProcess();
        StationPlayerFragment.stationPlayer = null;
        PlayerConfig.active_player = 0;
        Config.isMiniPlayer = false;
        Config.playerService = null;
        Config.phoneStateListener = null;
        com.cydarex.player.Config.headsetPlugOn = false;
    }

    @After
    public void release() {
        if (player() != null && player().fs_radioPlayer != null) {
            player().fs_radioPlayer.releaseAll();
        }
    }

    static StationPlayerFragment player() {
        return StationPlayerFragment.getInstance();
    }

    /** The player's stream is up and set to play. */
    static boolean playing() {
        StationPlayerFragment f = player();
        return f != null && f.fs_radioPlayer != null && f.fs_radioPlayer.exoPlayer != null
                && f.fs_radioPlayer.exoPlayer.getPlaybackState() == Player.STATE_READY && f.getPlaying();
    }

    static boolean paused() {
        return player() != null && !player().getPlaying();
    }

    static String streamUri() {
        return player().fs_radioPlayer.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    static View row(MainActivity main, int position) {
        RecyclerView rv = main.findViewById(R.id.rv_stations);
        return rv.getChildAt(position);
    }

    /** Starts the app and taps the station row at position, as a user does, until it plays. */
    static MainActivity startAndPlay(int position) throws Exception {
        MainActivity main = Host.start();
        row(main, position).performClick();
        assertTrue("station plays", Host.idleUntil(StationPlayerFragmentTest::playing, 20000));
        return main;
    }

    static void await(String what, java.util.function.BooleanSupplier cond) {
        assertTrue(what, Host.idleUntil(cond, 20000));
    }

    @Test
    public void tappedStationPlaysItsStreamAndATapAgainToggles() throws Exception {
        main = startAndPlay(1);
        StationPlayerFragment f = player();
        assertEquals(f, main.getSupportFragmentManager().findFragmentById(R.id.player_container));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(f.mBottomSheet).getState());
        assertEquals("2", Data.activeStation.getId());
        assertEquals(Data.activeStation.getStreams().get(0).getUrl(), streamUri());
        await("buttons show playing", () -> f.btn_play_pause.isSelected() && f.btn_mini_play_pause.isSelected()
                && row(main, 1).findViewById(R.id.btn_play_pause).isSelected());
        await("track shown", () -> "Uzun İnce Bir Yol".equals(f.track_title.getText().toString()));
        assertEquals("Mehmet Kaya", f.track_subtitle.getText().toString());
        com.garletor.radyo7.stubs.StandInServer server = Host.standIn();
        await("cover fetched", () -> server.requests().stream().anyMatch(r -> r.startsWith("/media/img/track-102.png")));

        row(main, 1).performClick();
        await("paused", () -> paused() && !f.btn_play_pause.isSelected());
        row(main, 1).performClick();
        await("plays again", StationPlayerFragmentTest::playing);
    }
}
