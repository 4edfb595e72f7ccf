/*
 * Drives the player's Triton path against the StandInTriton server. setUp points the livestream
 * lookup system property and Config.serviceURL at that server, clears the static Config fields an
 * earlier test may have set, and builds a Caller for one station with Triton provisioning on. Each
 * test starts the player and waits with Host.idleUntil for cue points, a ready ExoPlayer or
 * recorded request paths, then checks the lookup, stream and sideband URLs the player built.
 * Config is static and shared, so each test depends on setUp resetting it and on tearDown
 * releasing the player.
 */
package com.cydarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.cydarex.player.connection.getXMLMountPoints;
import com.cydarex.player.data.setCuePoint;
import com.cydarex.player.model.Mount;
import com.cydarex.player.receiver.CurrentSongReceiver;
import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.stubs.StandInServer;
import com.garletor.radyo7.stubs.StandInTriton;
import com.google.android.exoplayer2.Player;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A Triton-provisioned station, its now playing over SSE and by polling. */
@RunWith(RobolectricTestRunner.class)
public class TritonStreamTest {

    /**
     * Static, so one server serves every test in the class; it is created on the first setUp and
     * not closed here, so its requests() list keeps growing across tests and tests slice it from a
     * recorded size.
     */
    private static StandInTriton triton;
    private Activity activity;
    private Caller caller;

    @Before
    public void setUp() throws Exception {
        if (triton == null) {
            triton = new StandInTriton();
        }
        // Set before any player is built so the mount lookup goes to this server; the lookup
        // request recorded later carries station=R7&version=1.9.
        System.setProperty("fsplayer.livestream", triton.baseUrl() + "api/livestream");
        // These Config fields are static, so the name, cue point and quality a previous test left
        // are reset; quality 1 selects the HQ mount, per the mounts table in the quality test.
        Config.selectedRadioName = null;
        Config.cuePoint = null;
        Config.streamQuality = 1;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The now playing URL that the polling test expects to see requested as /nowplaying/R7AAC.
        Config.serviceURL = triton.baseUrl() + "nowplaying/R7AAC";
        // The non-ASCII name lets the tests check how the name is written into the stream URL.
        Bundle station = new Bundle();
        station.putString("name", "Şişli");
        station.putString("mount", "R7");
        station.putString("mountHQ", "R7HQ");
        station.putString("mountLQ", "R7LQ");
        caller = new Caller(activity, station);
        // With provisioning on, startPlayer is expected to request the livestream lookup before it
        // streams.
        caller.player.setTritonProvision(true);
    }

    @After
    public void tearDown() {
        // Releases the ExoPlayer and its connections so the next test's Caller starts from
        // nothing; one test also calls this in the middle to switch stations.
        caller.player.releaseAll();
    }

    /**
     * The null check comes first so polling before the ExoPlayer exists returns false instead of
     * throwing; all three conditions must hold for playback to count.
     */
    private boolean playing() {
        return caller.player.exoPlayer != null && caller.player.getPlaying()
                && caller.player.exoPlayer.getPlaybackState() == Player.STATE_READY;
    }

    @Test
    public void provisionedStationPlaysAndGetsCuePointsOverSse() {
        // The test needs cue points from the sideband, so both flags are set before startPlayer.
        caller.player.setHasCuepoint(true);
        caller.player.setSBMPlayer(true);
        List<String> songs = new ArrayList<>();
        caller.on("onCuePointReceived", args -> songs.add(((Bundle) args[0]).getString("song")));
        // Requests recorded before this point belong to earlier tests on the shared server and are
        // skipped by the subList below.
        int before = triton.requests().size();
        caller.player.startPlayer();

        // the sideband's cue points may come before the stream is ready, and a sideband opened
        // again (the stream rebuffering) sends its first cue point again
        assertTrue(Host.idleUntil(() -> songs.contains("Kuzu Kuzu") && playing(), 30000));
        List<String> requests = triton.requests().subList(before, triton.requests().size());
        assertTrue(requests.contains("/api/livestream?station=R7&version=1.9"));
        // For quality 1 the stream is asked on the HQ mount with an _SC suffix; findFirst().get()
        // fails the test if no such request was made.
        String stream = requests.stream().filter(r -> r.startsWith("/R7HQAAC_SC?")).findFirst().get();
        assertTrue(stream, stream.endsWith("&station_name=SISLI&station_broadcaster=Broadcaster"));
        // Cuts from sbmid= up to the first &, so '/R7HQAAC_SC?sbmid=abc&x' gives 'sbmid=abc'; the
        // sideband request must carry that same id.
        String sbmid = stream.substring(stream.indexOf("sbmid="), stream.indexOf('&'));
        assertTrue(requests.contains("/R7HQAAC_SBM?" + sbmid));
        // distinct drops the cue point a reopened sideband sends again, so the first two different
        // songs must be Firuze and then Kuzu Kuzu, in that order.
        assertEquals(List.of("Firuze", "Kuzu Kuzu"), songs.stream().distinct().limit(2).collect(java.util.stream.Collectors.toList()));
        // Config.cuePoint holds the latest cue point, from the Kuzu Kuzu line.
        assertEquals("Tarkan", Config.cuePoint.getString("artist"));

        caller.player.stop();
        // Stopping also clears the static sideband connection held in Config.getSSE.
        assertNull(Config.getSSE);
    }

    @Test
    public void aReleasedStationsCuePointsStayAndANameOfTwoWordsReachesTheServerWhole() {
        caller.player.setHasCuepoint(true);
        caller.player.setSBMPlayer(true);
        List<String> images = new ArrayList<>();
        caller.on("onCuePointReceived", args -> images.add(((Bundle) args[0]).getString("image")));
        caller.player.startPlayer();
        // Waits only for the first cue point, so the release below happens while the first
        // station's sideband is still open.
        assertTrue(Host.idleUntil(() -> !images.isEmpty(), 30000));

        // right after the first cue point, the caller releases the station and plays another
        caller.player.releaseAll();
        Bundle station = new Bundle();
        station.putString("name", "Ilgaz Dalga");
        station.putString("mount", "R9");
        station.putString("mountHQ", "R9HQ");
        // A second station with a two-word name and no LQ mount, on a fresh Caller.
        caller = new Caller(activity, station);
        caller.player.setTritonProvision(true);
        caller.player.setHasCuepoint(true);
        caller.player.setSBMPlayer(true);
        List<String> next = new ArrayList<>();
        caller.on("onCuePointReceived", args -> next.add(((Bundle) args[0]).getString("image")));
        int before = triton.requests().size();
        caller.player.startPlayer();
        assertTrue(Host.idleUntil(() -> next.contains("/media/img/R9HQAAC-1.png") && playing(), 30000));
        // Every image must come from the R9 mount; a cue point from the released R7 station would
        // show here with an R7 path.
        assertTrue(next.toString(), next.stream().allMatch(image -> image.startsWith("/media/img/R9HQAAC-")));
        String stream = triton.requests().subList(before, triton.requests().size()).stream()
                .filter(r -> r.startsWith("/R9HQAAC_SC?")).findFirst().get();
        // The space in the name is form-encoded as + in the stream URL, giving ILGAZ+DALGA.
        assertTrue(stream, stream.endsWith("&station_name=ILGAZ+DALGA&station_broadcaster=Broadcaster"));
    }

    @Test
    public void qualityPicksTheMountAndTheFirstServerHostsIt() {
        caller.player.startPlayer();
        assertTrue(Host.idleUntil(this::playing, 30000));
        // The host the lookup lists first; the sideband URL is expected on it.
        String host = triton.host();
        assertTrue(caller.player.getSbmURL(), caller.player.getSbmURL().startsWith("https://" + host + "/R7HQAAC_SBM?sbmid="));

        // Indexed by quality, with index 0 unused: 1 is HQ, 2 the base mount, 3 LQ.
        String[] mounts = {null, "R7HQAAC", "R7AAC", "R7LQAAC"};
        // The order 2, 3, 1 changes the quality on every pass, so both URLs are rebuilt each time.
        for (int quality : new int[]{2, 3, 1}) {
            caller.player.setStreamQuality(quality);
            caller.player.changeStreamQuality();
            // The id is read after the change because both URLs are expected to share the id the
            // player now holds.
            String sbmid = "?sbmid=" + caller.player.getSbmID();
            assertTrue(caller.player.getStreamURL(), caller.player.getStreamURL().endsWith("://" + host + "/" + mounts[quality] + "_SC" + sbmid));
            assertTrue(caller.player.getSbmURL(), caller.player.getSbmURL().endsWith("://" + host + "/" + mounts[quality] + "_SBM" + sbmid));
            // The server position stays 0, so each quality is served by the first server of its
            // mount.
            assertEquals(0, caller.player.getActiveMountPointsPosition());
        }

        // a quality no mount has: the lookup is parsed again until the tenth call, then an error
        caller.player.setStreamQuality(4);
        // After the retries end, the static mount state is emptied and the error listener fires
        // exactly once.
        caller.player.changeStreamQuality();
        assertNull(Config.activeMount);
        assertEquals(0, Config.mountSparseArray.size());
        assertEquals(1, caller.count("onPlayerConnectionError"));
    }

    @Test
    public void cuePointTakesTheFirstLineAndLeavesMissingFieldsNull() throws Exception {
        // The station id is copied into each cue point bundle, seen below as stationID 7.
        caller.player.setStationID("7");
        // Only the first element of Lines is read, so Sezen Aksu, Firuze and 180 win over the
        // second line; trackID is expected as 1 for this input.
        new setCuePoint(activity, new JSONObject("{\"timestamp\": 0, \"Lines\": [{\"Artist\": \"Sezen Aksu\", \"Title\": \"Firuze\", "
                + "\"Duration\": \"180\"}, {\"Artist\": \"Tarkan\", \"Title\": \"Kuzu Kuzu\"}]}"));
        Bundle cue = Config.cuePoint;
        assertEquals(List.of("7", "1", "Sezen Aksu", "Firuze", "180"), List.of(cue.getString("stationID"),
                cue.getString("trackID"), cue.getString("artist"), cue.getString("song"), cue.getString("duration")));
        // Fields missing from the line, image and time, stay null.
        assertNull(cue.getString("image"));
        assertNull(cue.getString("time"));

        // A Lines value that is not an array leaves the previous cue point in Config unchanged.
        new setCuePoint(activity, new JSONObject("{\"timestamp\": 0, \"Lines\": \"none\"}"));
        assertEquals(cue, Config.cuePoint);

        // With no Lines key at all, a new bundle is stored that has the station id but no song.
        new setCuePoint(activity, new JSONObject("{\"timestamp\": 0}"));
        assertEquals("7", Config.cuePoint.getString("stationID"));
        assertNull(Config.cuePoint.getString("song"));

        // A null first element is passed over and the next element supplies the song.
        new setCuePoint(activity, new JSONObject("{\"timestamp\": 0, \"Lines\": [null, {\"Title\": \"Kuzu Kuzu\"}]}"));
        assertEquals("Kuzu Kuzu", Config.cuePoint.getString("song"));
    }

    @Test
    public void pollingFetchesNowPlayingUntilCancelled() {
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        // Called twice to show polling keeps a single alarm; exactly one repeating alarm with a
        // 3000 ms interval is expected.
        Config.getCurrentSong(activity);
        Config.getCurrentSong(activity);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(3000, alarm.getIntervalMs());

        // Android delivers the alarm's broadcast to the receiver that the manifest registers
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        // The alarm's PendingIntent names CurrentSongReceiver explicitly, and exactly one receiver
        // must resolve for it.
        assertEquals(CurrentSongReceiver.class.getName(), broadcast.getComponent().getClassName());
        assertEquals(1, activity.getPackageManager().queryBroadcastReceivers(broadcast, 0).size());
        // The test invokes the receiver itself with the saved intent; it is expected to fetch
        // Config.serviceURL and publish a cue point.
        new CurrentSongReceiver().onReceive(activity, broadcast);
        assertTrue(Host.idleUntil(() -> caller.count("onCuePointReceived") > 0, 10000));
        assertEquals("Firuze", Config.cuePoint.getString("song"));
        assertTrue(triton.requests().contains("/nowplaying/R7AAC"));

        // Cancelling removes the repeating alarm, leaving none scheduled.
        Config.cancelCurrentSongTask(activity);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void aLookupOfOneMountServerAndPortPlaysAMountWithoutHostsNothingAndACancelledLookupStops() throws Exception {
        // A mount whose server array is empty: startPlayerTask finds no host in it, so no stream
        // URL is built.
        Mount noHosts = new Mount();
        noHosts.setMountName("R7HQAAC");
        noHosts.setMountPoints(new SparseArray<>());
        Config.mountSparseArray = new SparseArray<>();
        Config.mountSparseArray.put(0, noHosts);
        // Runs the play step directly on the prepared Config.mountSparseArray, with no lookup.
        caller.player.startPlayerTask();
        assertNull(caller.player.getStreamURL());

        // A minimal lookup: one mount, one server, one http port 80 and the sideband enabled; the
        // player must build its stream URL from this alone.
        String xml = "<live_stream_config version=\"1.9\"><mountpoints><mountpoint><metadata><sse-sideband enabled=\"true\"/>"
                + "</metadata><servers><server><ip>" + triton.host() + "</ip><ports><port type=\"http\">80</port></ports></server>"
                + "</servers><mount>R7HQAAC</mount></mountpoint></mountpoints></live_stream_config>";
        StandInServer lookups = Host.standIn();
        // Any path under /one-of-each/ gets this XML, so the lookup path with its query still
        // matches.
        lookups.handle("/one-of-each/", ex -> StandInServer.send(ex, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8)));
        System.setProperty("fsplayer.livestream", lookups.root() + "/one-of-each/livestream");
        caller.player.startPlayer();
        assertTrue(Host.idleUntil(this::playing, 30000));
        assertTrue(caller.player.getStreamURL(), caller.player.getStreamURL().contains("://" + triton.host() + "/R7HQAAC_SC?"));

        // a lookup that fails is asked again every 3 s, until it is cancelled
        System.setProperty("fsplayer.livestream", triton.baseUrl() + "no/livestream");
        // Constructing getXMLMountPoints starts the lookup; the no/livestream path fails on the
        // server, which triggers the retry.
        getXMLMountPoints lookup = new getXMLMountPoints(activity, "R7");
        assertTrue(Host.idleUntil(() -> triton.requests().contains("/no/livestream?station=R7&version=1.9"), 10000));
        lookup.cancelTask();
        // Idles 5 s on a condition that is never true, longer than the 3 s retry, so a retry that
        // cancelTask did not stop would show as a second request.
        Host.idleUntil(() -> false, 5000);
        // Exactly one failing lookup request means cancelTask stopped the retries.
        assertEquals(1, triton.requests().stream().filter(r -> r.startsWith("/no/livestream")).count());
    }
}
