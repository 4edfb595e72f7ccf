/*
 * Robolectric tests that drive the library's ad paths through a Caller against a local triton
 * server. Each test turns one ad feature on and reacts to callbacks as an app would. It then waits
 * with Host.idleUntil and checks the order of the requests the server recorded. setUp clears the
 * AdConfig statics and points the service at the server before each test. The tracker test runs
 * its own HttpServer so it can script failures.
 */
package com.cydarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydarex.player.ads.AdConfig;
import com.cydarex.player.ads.FS_AdRequestBuilder;
import com.cydarex.player.ads.FS_BannerView;
import com.cydarex.player.ads.FS_InterstitialAd;
import com.cydarex.player.ads.FS_InterstitialView;
import com.cydarex.player.ads.FS_SyncBannerView;
import com.cydarex.player.ads.Tracker;
import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.stubs.StandInTriton;
import com.google.android.exoplayer2.Player;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Triton preroll, the sync banner and the car-mode ad, as a caller sets them up. */
@RunWith(RobolectricTestRunner.class)
public class AdsForCallersTest {

    /**
     * Static and created once, so the server and its request log carry over between tests;
     * request() finds the first match anywhere in that log.
     */
    private static StandInTriton triton;
    private Activity activity;
    private Caller caller;

    @Before
    public void setUp() throws Exception {
        if (triton == null) {
            triton = new StandInTriton();
        }
        // AdConfig keeps the last ads in statics; clearing them keeps one test's sync banner or
        // interstitial out of the next test.
        AdConfig.syncBannerAd = null;
        AdConfig.interstitialAdBundle = null;
        AdConfig.impressionArrayList = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the Caller is built, so the player talks to the local server.
        Config.serviceURL = triton.baseUrl();
        Bundle station = new Bundle();
        station.putString("name", "Kral");
        station.putString("mount", "KRAL");
        // The mount gives the stn value the ad request is checked for, and the stream URL gives
        // the /KRALAAC_SC path the tests look for.
        station.putString("streamURL", triton.baseUrl() + "KRALAAC_SC");
        caller = new Caller(activity, station);
    }

    @After
    public void tearDown() {
        caller.player.releaseAll();
    }

    /**
     * Returns the index of the first recorded request that starts with prefix, or -1; comparing
     * two indexes checks the order of the fetches.
     */
    private int request(String prefix) {
        List<String> requests = triton.requests();
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tritonPrerollPlaysItsAudioThenTheStream() {
        caller.player.setHasTritonPreroll(true);
        // Padded with spaces, so the host must be trimmed before the ad request URL is built.
        caller.player.setTritonPrerollHostURL(" " + triton.baseUrl() + "ondemand/ars ");
        caller.on("onTritonOnDemandInterstitial", args -> caller.player.setTritonOnDemandInterstitial());
        // startAudioAd passes the ad audio URL and its impression URLs; the Tracker sends the
        // impressions while playAudioAd plays the audio.
        caller.on("startAudioAd", args -> {
            new Tracker(activity, null, (ArrayList<String>) args[1]);
            caller.player.playAudioAd((String) args[0]);
        });
        List<Boolean> startedWithAd = new ArrayList<>();
        // Records hasAudioAd at each start: the first start is the ad and the second is the
        // stream, which gives [true, false].
        caller.on("onPlayerStarted", args -> startedWithAd.add(caller.player.hasAudioAd));
        caller.player.startPlayer();

        // Waits up to 30 s until the stream was fetched, the ad is over and ExoPlayer is ready.
        assertTrue(Host.idleUntil(() -> request("/KRALAAC_SC") >= 0 && !caller.player.hasAudioAd
                && caller.player.exoPlayer.getPlaybackState() == Player.STATE_READY, 30000));
        // The ad request carries stn from the mount, then the preroll, vast and banner parameters,
        // in this order.
        int ad = request("/ondemand/ars?stn=KRAL&asset-type=audio&type=preroll&fmt=vast&banners=300x250");
        assertTrue(ad >= 0);
        // Order: ad request, then ad audio, then stream. Matching is by prefix, so the bare audio
        // path also matches the request that had ?secs=2.
        assertTrue(request("/media/audio/ad-KRAL.wav?secs=2") > ad);
        assertTrue(request("/KRALAAC_SC") > request("/media/audio/ad-KRAL.wav"));
        assertTrue(Host.idleUntil(() -> request("/track/impression?stn=KRAL") >= 0, 5000));
        assertTrue(caller.player.getPlaying());
        assertEquals(List.of(true, false), startedWithAd.subList(0, 2));
        assertEquals(0, caller.count("onPlayerConnectionError"));
    }

    @Test
    public void adRequestUrlHasTheParametersInOrderEncodedAndTheKnownLocation() {
        FS_AdRequestBuilder builder = new FS_AdRequestBuilder(activity);
        builder.setHost("http://localhost/ondemand/ars");
        builder.addQueryParameter(FS_AdRequestBuilder.STATION_NAME, "KRAL FM");
        builder.addQueryParameter(FS_AdRequestBuilder.TYPE, FS_AdRequestBuilder.TYPE_VALUE_PREROLL);
        builder.addQueryParameter(FS_AdRequestBuilder.BANNERS, "300x250,320x50");
        builder.enableLocationTracking(true);
        // Values are form-encoded, so the space becomes + and the comma %2C, and parameters stay
        // in the order they were added. Tracking is on, but the permission is not granted yet, so
        // there is no location.
        String url = "http://localhost/ondemand/ars?stn=KRAL+FM&type=preroll&banners=300x250%2C320x50";
        assertEquals(url, builder.build());

        // With the permission and a last known passive fix, lat and long are added after the other
        // parameters; turning tracking off drops them again.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        location.setLatitude(41.0);
        location.setLongitude(29.0);
        shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location);
        assertEquals(url + "&lat=41.0&long=29.0", builder.build());
        builder.enableLocationTracking(false);
        assertEquals(url, builder.build());
    }

    @Test
    public void syncBannerShowsTheTracksCompanionUntilReleased() {
        FS_SyncBannerView banner = new FS_SyncBannerView(activity);
        activity.setContentView(banner);
        caller.player.setHasSyncBanner(true);
        // When the player asks for a sync banner, the cue point's song becomes the track value in
        // the syncbanner URL.
        caller.on("onLoadSyncBanner", args -> banner.loadCuePoint(triton.baseUrl() + "syncbanner?track=" + ((Bundle) args[0]).getString("song")));
        Bundle cuePoint = new Bundle();
        cuePoint.putString("song", "Firuze");
        caller.player.setCuePoint(cuePoint);
        caller.player.setSyncBanner();

        // Expects one child banner and a view hit for the 320x50 companion; the 300x250 one is
        // never tracked, so only the chosen size counts a view.
        assertTrue(Host.idleUntil(() -> banner.getChildCount() == 1 && request("/track/view?banner=Firuze-320x50") >= 0, 10000));
        FS_BannerView shown = (FS_BannerView) banner.getChildAt(0);
        assertTrue(shadowOf(shown).getLastLoadDataWithBaseURL().data.contains("media/img/Firuze-320x50.png"));
        assertEquals(-1, request("/track/view?banner=Firuze-300x250"));

        banner.release();
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void syncBannerPrefersAMobileSizedCompanion() {
        FS_SyncBannerView banner = new FS_SyncBannerView(activity);
        activity.setContentView(banner);
        // With only 300x250 offered there is no mobile banner, and that size is shown and tracked.
        banner.loadCuePoint(triton.baseUrl() + "syncbanner?track=a&sizes=300x250");
        assertTrue(Host.idleUntil(() -> request("/track/view?banner=a-300x250") >= 0, 10000));
        assertFalse(AdConfig.syncBannerAd.getBoolean("hasMobileBanner"));

        // Given 640x100 and 300x250, the mobile size is tracked. The bundle keeps both sizes, and
        // staticResource still names the 300x250 image.
        banner.loadCuePoint(triton.baseUrl() + "syncbanner?track=b&sizes=640x100,300x250");
        assertTrue(Host.idleUntil(() -> request("/track/view?banner=b-640x100") >= 0, 10000));
        Bundle ad = AdConfig.syncBannerAd;
        assertTrue(ad.getBoolean("hasMobileBanner"));
        assertEquals(List.of("640", "100", "300", "250"), List.of(ad.getString("widthMB"), ad.getString("heightMB"), ad.getString("width"), ad.getString("height")));
        assertTrue(ad.getString("staticResource").endsWith("b-300x250.png"));
        assertEquals(-1, request("/track/view?banner=b-300x250"));
    }

    @Test
    public void carModeAdPlaysItsAudioShowsSkipAndClosesToTheCaller() {
        String audio = triton.baseUrl() + "media/audio/car.wav?secs=5";
        // secs=5 and MediaInfo(5000, 500) give ShadowMediaPlayer a 5 s clip with a 500 ms
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(5000, 500));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps each MediaPlayer shadow the ad creates, so the test can check its state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Bundle ad = new Bundle();
        ad.putString("imageURL", triton.baseUrl() + "media/img/car.png");
        ad.putString("logoURL", triton.baseUrl() + "media/img/car-logo.png");
        ad.putString("audioURL", audio);
        // skipSeconds is padded, so it must be trimmed before parsing; the four flags are the int
        // 1, not booleans.
        ad.putString("skipSeconds", " 1 ");
        for (String key : new String[]{"hasImage", "hasAudio", "hasLogo", "isActive"}) {
            ad.putInt(key, 1);
        }
        caller.player.setCarMode(true);
        caller.player.setHascarModeAd(true);
        caller.player.setCarModeAd(ad);
        long[] blocked = {-1};
        // Times carModeAd inside the callback; the later check below 500 ms shows it returns
        // without waiting the 500 ms preparation delay.
        caller.on("onCarModeAd", args -> {
            long start = SystemClock.uptimeMillis();
            caller.player.carModeAd();
            blocked[0] = SystemClock.uptimeMillis() - start;
        });
        caller.player.startPlayer();

        Dialog[] dialog = new Dialog[1];
        // Waits until the latest dialog shows the Skip ad text.
        assertTrue(Host.idleUntil(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null
                && Host.texts(dialog[0].getWindow().getDecorView()).contains("Skip ad"), 10000));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(blocked[0] < 500);
        assertTrue(request("/media/img/car-logo.png") >= 0);
        // While the ad's audio plays, the stream is not playing.
        assertFalse(caller.player.getPlaying());

        // Skip dismisses the dialog, releases the media player (state END) and calls
        // onCloseCarModeAd once.
        findText(dialog[0].getWindow().getDecorView(), "Skip ad").performClick();
        assertFalse(dialog[0].isShowing());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(1, caller.count("onCloseCarModeAd"));

        // an audio-only ad whose audio can't be set closes at once
        Bundle broken = new Bundle();
        broken.putString("audioURL", triton.baseUrl() + "media/audio/none.wav");
        broken.putInt("hasAudio", 1);
        broken.putInt("isActive", 1);
        caller.player.setCarModeAd(broken);
        caller.player.carModeAd();
        // No dialog stays open, and the close callback fires a second time.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, caller.count("onCloseCarModeAd"));
    }

    @Test
    public void interstitialViewClosesWhenNothingCanPlayAndSkipsAfterAFractionalOffset() {
        List<String> closed = new ArrayList<>();
        AdConfig.fsInterstitialAd = new FS_InterstitialAd(activity);
        AdConfig.fsInterstitialAd.setListener(new FS_InterstitialAd.InterstitialListener() {
            public void onInterstitialStarted(FS_InterstitialAd ad) {
            }

            public void onInterstitialClosed(FS_InterstitialAd ad) {
                closed.add("closed");
            }

            public void onInterstitialError(FS_InterstitialAd ad, int errorCode) {
            }
        });
        // An rtsp video and a flash file can't be played, so each dialog closes at once and
        // reports a close.
        assertFalse(interstitial("video/mp4", "rtsp://localhost/spot.mp4").isShowing());
        assertFalse(interstitial("application/x-shockwave-flash", triton.baseUrl() + "media/spot.swf").isShowing());
        assertEquals(2, closed.size());

        Dialog video = interstitial("video/mp4", triton.baseUrl() + "media/spot.mp4");
        long shown = SystemClock.uptimeMillis();
        assertTrue(Host.idleUntil(() -> Host.texts(video.getWindow().getDecorView()).contains("Skip ad"), 10000));
        // The skip offset 00:00:01.500 is read with its fraction, so Skip ad shows no sooner than
        // 1.5 s, not after 1 s.
        assertTrue(SystemClock.uptimeMillis() - shown >= 1500);
    }

    /**
     * Sets the shared interstitial bundle, then shows a new view; the latest dialog is the one
     * that view opened.
     */
    private Dialog interstitial(String mediaType, String mediaFile) {
        AdConfig.interstitialAdBundle = new Bundle();
        AdConfig.interstitialAdBundle.putString("mediaType", mediaType);
        AdConfig.interstitialAdBundle.putString("mediaFile", mediaFile);
        AdConfig.interstitialAdBundle.putString("videoSkipOffset", "00:00:01.500");
        new FS_InterstitialView(activity).showInterstitial();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void trackerRetriesEachFailedUrlUntilItIsTracked() throws Exception {
        // /a answers 500, then drops the connection twice (after /b was tracked), then answers 200
        List<String> hits = new CopyOnWriteArrayList<>();
        // Port 0 makes the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits.add(ex.getRequestURI().getPath());
            // Counts the hits on /a including this one: hit 1 answers 500, hits 2 and 3 throw so
            // the exchange is dropped, and hit 4 and later answer 200.
            int a = ex.getRequestURI().getPath().equals("/a") ? Collections.frequency(hits, "/a") : 0;
            if (a == 2 || a == 3) {
                throw new IOException("dropped");
            }
            // A length of -1 sends the headers with no body.
            ex.sendResponseHeaders(a == 1 ? 500 : 200, -1);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // a plain-http service, so the library's client allows cleartext (an https one doesn't)
        Config.serviceURL = base;
        new Tracker(activity, null, new ArrayList<>(List.of(base + "/a", base + "/b")));

        // Four hits on /a (one 500, two drops, one success) and exactly one on /b show that only
        // the failed URL is sent again.
        assertTrue(Host.idleUntil(() -> Collections.frequency(hits, "/a") == 4, 15000));
        assertEquals(1, Collections.frequency(hits, "/b"));
        server.stop(0);
    }

    /**
     * Depth-first search for the first TextView whose text equals text; returns null if none
     * matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
