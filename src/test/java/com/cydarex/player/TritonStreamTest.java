package com.cydarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.stubs.StandInTriton;
import com.google.android.exoplayer2.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Jobs 19 and 20: a Triton-provisioned station, its now playing over SSE and by polling. */
@RunWith(RobolectricTestRunner.class)
public class TritonStreamTest {

    private static StandInTriton triton;
    private Activity activity;
    private Caller caller;

    @Before
    public void setUp() throws Exception {
        if (triton == null) {
            triton = new StandInTriton();
        }
        System.setProperty("fsplayer.livestream", triton.baseUrl() + "api/livestream");
        Config.selectedRadioName = null;
        Config.cuePoint = null;
        Config.streamQuality = 1;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Config.serviceURL = triton.baseUrl() + "nowplaying/R7AAC";
        Bundle station = new Bundle();
        station.putString("name", "Şişli");
        station.putString("mount", "R7");
        station.putString("mountHQ", "R7HQ");
        station.putString("mountLQ", "R7LQ");
        caller = new Caller(activity, station);
        caller.player.setTritonProvision(true);
    }

    @After
    public void tearDown() {
        caller.player.releaseAll();
    }

    private boolean playing() {
        return caller.player.exoPlayer != null && caller.player.getPlaying()
                && caller.player.exoPlayer.getPlaybackState() == Player.STATE_READY;
    }

    @Test
    public void provisionedStationPlaysAndGetsCuePointsOverSse() {
        caller.player.setHasCuepoint(true);
        caller.player.setSBMPlayer(true);
        List<String> songs = new ArrayList<>();
        caller.on("onCuePointReceived", args -> songs.add(((Bundle) args[0]).getString("song")));
        caller.player.startPlayer();

        assertTrue(Host.idleUntil(() -> songs.size() >= 2, 30000));
        assertTrue(playing());
        List<String> requests = triton.requests();
        assertTrue(requests.contains("/api/livestream?station=R7&version=1.9"));
        String stream = requests.stream().filter(r -> r.startsWith("/R7HQAAC_SC?")).findFirst().get();
        assertTrue(stream, stream.endsWith("&station_name=SISLI&station_broadcaster=Broadcaster"));
        String sbmid = stream.substring(stream.indexOf("sbmid="), stream.indexOf('&'));
        assertTrue(requests.contains("/R7HQAAC_SBM?" + sbmid));
        assertEquals(List.of("Firuze", "Kuzu Kuzu"), songs);
        assertEquals("Tarkan", Config.cuePoint.getString("artist"));

        caller.player.stop();
        assertNull(Config.getSSE);
    }
}
