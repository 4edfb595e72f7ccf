/*
 * Robolectric tests that build each dialog or view of the library directly on a bare activity and
 * check what a user would see. They check the URL or HTML a WebView loaded, the texts in a
 * dialog's window, the dialog's size and whether it is showing. Banner and video player tests also
 * check the listener events, in order. Host.texts collects the visible texts, and
 * ShadowDialog.getLatestDialog finds the dialog a call has just opened.
 */
package com.cydarex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.cydarex.player.ads.FS_AlertAdView;
import com.cydarex.player.ads.FS_BannerView;
import com.cydarex.player.ads.FS_BottomSheetAdView;
import com.cydarex.player.custom.AlertSyncBannerView;
import com.cydarex.player.custom.AlertTextView;
import com.cydarex.player.custom.AlertWebView;
import com.cydarex.player.custom.AudioCache;
import com.cydarex.player.custom.BottomSheetTextView;
import com.cydarex.player.custom.BottomSheetWebView;
import com.cydarex.player.custom.CustomWebView;
import com.cydarex.player.view.VideoPlayerView;
import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.stubs.StandInTriton;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The dialogs and views the library offers a caller. */
@RunWith(RobolectricTestRunner.class)
public class DialogsAndViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void webDialogsLoadTheUrlOrShowTheTextAsAPage() {
        AlertWebView alert = new AlertWebView(activity);
        alert.createView("https://localhost/pages/about.html");
        // A URL is loaded as a page.
        assertEquals("https://localhost/pages/about.html", shadowOf(alert.webView).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The web view sits inside the dialog's window, so both have the same root view.
        assertSame(dialog.getWindow().getDecorView(), alert.webView.getRootView());
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("Close"));
        alert.dismissView();
        assertFalse(dialog.isShowing());
        // a text with % and # is shown whole, and the dialog takes its size in pixels
        AlertWebView text = new AlertWebView(activity);
        text.createView("%100 yerli #1");
        // Text that is not a URL is wrapped in a minimal html body and loaded as data.
        assertEquals("<html><body>%100 yerli #1</body></html>", shadowOf(text.webView).getLastLoadDataWithBaseURL().data);
        text.setLayoutParams(600, 400);
        WindowManager.LayoutParams size = ShadowDialog.getLatestDialog().getWindow().getAttributes();
        // The width stays 600 but the height comes out 450, so the height passed in is not used
        // unchanged.
        assertEquals(List.of(600, 450), List.of(size.width, size.height));

        BottomSheetWebView sheet = new BottomSheetWebView(activity);
        sheet.createView("Radyo 7 Impressum");
        assertEquals("<html><body>Radyo 7 Impressum</body></html>", shadowOf(sheet.webView).getLastLoadDataWithBaseURL().data);
        // The bottom sheet treats plain text the same way and shows as soon as createView runs.
        assertTrue(sheet.isShowing());
        sheet.dismissView();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void textDialogsShowTheHeaderAndTheText() {
        AlertTextView alert = new AlertTextView(activity);
        alert.setHeaderText("Impressum");
        alert.setContentText("Radyo 7\nİstanbul");
        alert.showView();
        List<String> texts = Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // If the check fails, the message lists the texts that were found.
        assertTrue(texts.toString(), texts.containsAll(List.of("Impressum", "Radyo 7\nİstanbul")));
        // opened again after it was closed
        ShadowDialog.getLatestDialog().dismiss();
        alert.showView();
        // showView can show the dialog again after it was dismissed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        BottomSheetTextView sheet = new BottomSheetTextView(activity);
        sheet.setHeaderText("Gizlilik");
        sheet.setContentText("<b>Veri</b> yok");
        sheet.showView();
        assertTrue(sheet.isShowing());
        texts = Host.texts(sheet.getWindow().getDecorView());
        // The content text is read as HTML, so the bold tag leaves only the plain text "Veri yok".
        assertTrue(texts.toString(), texts.containsAll(List.of("Gizlilik", "Veri yok")));
    }

    @Test
    public void adDialogsShowTheWebViewTheyAreGiven() {
        CustomWebView sync = new CustomWebView(activity);
        new AlertSyncBannerView(activity).createView(sync);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The sync banner dialog holds the given web view directly in its window.
        assertSame(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sync.getRootView());

        CustomWebView ad = new CustomWebView(activity);
        FS_AlertAdView alert = new FS_AlertAdView(activity);
        alert.createWebView(ad, 300, 250);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertSame(dialog.getWindow().getDecorView(), ad.getRootView());
        float density = activity.getResources().getDisplayMetrics().density;
        // the dialog takes the ad's size and a margin: 300x250 on a phone gives 307x320
        assertEquals((int) (307 * density), dialog.getWindow().getAttributes().width);
        assertEquals((int) (320 * density), dialog.getWindow().getAttributes().height);
        alert.dismissView();
        assertFalse(dialog.isShowing());

        CustomWebView sheetAd = new CustomWebView(activity);
        FS_BottomSheetAdView sheet = new FS_BottomSheetAdView(activity);
        sheet.createWebView(sheetAd, 320, 50);
        // The bottom sheet holds a 320x50 ad in its own window.
        assertTrue(sheet.isShowing());
        assertSame(sheet.getWindow().getDecorView(), sheetAd.getRootView());
    }

    @Test
    public void bannerViewRendersItsFirstResourceOrReportsAnError() {
        List<String> events = new ArrayList<>();
        FS_BannerView.BannerListener listener = new FS_BannerView.BannerListener() {
            public void onBannerLoaded(FS_BannerView ad) {
                events.add("loaded");
            }

            public void onBannerError(FS_BannerView ad, int errorCode) {
                events.add("error " + errorCode);
            }

            public void onBannerCleared(FS_BannerView ad) {
                events.add("cleared");
            }
        };
        FS_BannerView iFrame = banner(listener, "iFrameResource", " https://localhost/ad.html ", "staticResource", "https://localhost/a.png");
        // An iFrame resource wins over the static one, and its URL is trimmed.
        assertEquals("https://localhost/ad.html", shadowOf(iFrame).getLastLoadedUrl());
        FS_BannerView image = banner(listener, "staticResource", "https://localhost/a.png?n='1'", "staticResourceType", "image/png");
        // A static image goes into an img tag, with its quote characters escaped as &#39;.
        assertTrue(shadowOf(image).getLastLoadDataWithBaseURL().data.contains("<img src='https://localhost/a.png?n=&#39;1&#39;'/>"));
        // an image without a click-through is touched
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        FS_BannerView html = banner(listener, "htmlResource", "<b>Ad</b>", "staticResource", "https://localhost/a.png");
        // An HTML resource wins over the static one and goes into the body unchanged.
        assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("<body><b>Ad</b></body>"));
        // A companion with a size but no resource reports error 8004 and no load.
        banner(listener, "width", "320", "height", "50");
        html.release();
        // Events in order: three loads, the error, then cleared from release; the touch adds no
        // event.
        assertEquals(List.of("loaded", "loaded", "loaded", "error 8004", "cleared"), events);
    }

    /**
     * Builds the companion bundle from key and value pairs and nests it under companionAds. The
     * listener is set before setView, so the load or error event is caught.
     */
    private FS_BannerView banner(FS_BannerView.BannerListener listener, String... keysAndValues) {
        Bundle companion = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            companion.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        Bundle ad = new Bundle();
        ad.putBundle("companionAds", companion);
        FS_BannerView view = new FS_BannerView(activity);
        view.setListener(listener);
        view.setView(ad);
        return view;
    }

    @Test
    public void audioCacheHandsOutItsOneCache() {
        // getInstance gives the same object for an activity and for its application context.
        assertSame(AudioCache.getInstance(activity), AudioCache.getInstance(activity.getApplicationContext()));
    }

    @Test
    public void videoPlayerViewForwardsItsPlayersStatesToTheListener() throws Exception {
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        // The listener is set on a new FS_VideoPlayer that the test keeps no reference to, and the
        // view's player events still reach it.
        new FS_VideoPlayer().setVideoPlayerListener((FS_VideoPlayer.FS_VideoPlayerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{FS_VideoPlayer.FS_VideoPlayerListener.class}, (proxy, m, args) -> {
                    // onPlaybackStateChanged is left out, so the list holds only the named state
                    // events.
                    if (!m.getName().equals("onPlaybackStateChanged")) {
                        events.add(m.getName());
                    }
                    return null;
                }));
        StandInTriton server = new StandInTriton();
        VideoPlayerView view = new VideoPlayerView(activity);
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(activity).build();
        view.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(server.baseUrl() + "media/audio/clip.wav?secs=1"));
        player.prepare();
        player.play();

        // A 1 s clip from the local server: waits up to 20 s for completion, then checks the exact
        // order buffering, started, completed.
        assertTrue(Host.idleUntil(() -> events.contains("onPlayerCompleted"), 20000));
        assertEquals(List.of("onPlayerBuffering", "onPlayerStarted", "onPlayerCompleted"), events);
        // Detaches the player before releasing it, then stops the server this test started.
        view.setPlayer(null);
        player.release();
        server.stop();
    }
}
