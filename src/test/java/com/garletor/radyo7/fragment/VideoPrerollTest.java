/*
 * Drives a video preroll through its dialog. The test checks the VideoView's URI and the
 * "Advertisement" label, reports the video prepared, then waits for the start tracking request and
 * the "Skip ad" text. It clicks that text and checks that the stream plays with a skip event but
 * no complete event. Timing is measured in looper time, because Host.idleUntil advances the main
 * looper's clock 20 ms per step.
 */
package com.garletor.radyo7.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric's VideoView loads no media; the test plays the media framework's part and reports
 * the video prepared.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPrerollTest {

    @Test
    public void videoAdDialogTracksStartAndSkipsAfterItsOffsetToTheStream() throws Exception {
        StandInServer server = Host.standIn();
        Preroll.tap(0, "video.xml");
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 30000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        VideoView video = (VideoView) Preroll.find(window, VideoView.class::isInstance);
        assertEquals(server.root() + "/media/video/video-spot.mp4", shadowOf(video).getVideoURIString());
        assertTrue(Host.texts(window).contains("Advertisement"));

        // Under Robolectric, SystemClock.uptimeMillis follows the looper clock that idleUntil
        // advances, so the later difference is emulated time, not wall time.
        long prepared = SystemClock.uptimeMillis();
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(Host.idleUntil(() -> server.requests().contains("/vast/event/video-start"), 10000));
        assertTrue(Host.idleUntil(() -> Host.texts(window).contains("Skip ad"), 10000));
        // "Skip ad" must not appear sooner than 5000 ms after preparation, which is at least 250
        // idleUntil steps of 20 ms each.
        assertTrue(SystemClock.uptimeMillis() - prepared >= 5000);

        Preroll.find(window, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Skip ad")).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Host.idleUntil(() -> Preroll.streamPlays(server) && server.requests().contains("/vast/event/video-skip"), 30000));
        // Skipping ends the ad early, so a complete event must not have been requested.
        assertFalse(server.requests().contains("/vast/event/video-complete"));
    }
}
