package com.garletor.radyo7.fragment;

import static org.junit.Assert.assertTrue;

import com.cydarex.player.FS_RadioPlayer;
import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.stubs.StandInServer;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPrerollTest {

    @Test
    public void audioAdPlaysToItsEndThenTheStream() throws Exception {
        StandInServer server = Host.standIn();
        Preroll.tap(0, "preroll.xml");
        // the player exists before the VAST document arrives; from then on its states are kept
        assertTrue(Host.idleUntil(() -> FS_RadioPlayer.getInstance != null && FS_RadioPlayer.getInstance.exoPlayer != null, 30000));
        FS_RadioPlayer player = FS_RadioPlayer.getInstance;
        List<String> states = new ArrayList<>();
        player.exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // at its end the player has already been handed the stream
                states.add(state == Player.STATE_ENDED ? "ended" : player.exoPlayer.getCurrentMediaItem().localConfiguration.uri.getPath() + " " + state);
            }
        });
        assertTrue(Host.idleUntil(() -> Preroll.streamPlays(server), 30000));
        // ready, then ended: the ad played through before the stream got ready
        int adReady = states.indexOf("/media/audio/audio-spot.wav " + Player.STATE_READY);
        int adEnded = states.indexOf("ended");
        int streamReady = states.indexOf("/media/stream/radyo-7.wav " + Player.STATE_READY);
        assertTrue(states.toString(), adReady >= 0 && adReady < adEnded && adEnded < streamReady);
        assertTrue(server.requests().contains("/vast/event/audio-impression?n=1"));
    }
}
