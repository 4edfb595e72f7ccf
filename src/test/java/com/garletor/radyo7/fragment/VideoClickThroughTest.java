package com.garletor.radyo7.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoClickThroughTest {

    @Test
    public void touchingTheVideoClosesItOpensTheClickThroughAndTheStreamPlays() throws Exception {
        StandInServer server = Host.standIn();
        Preroll.tap(0, "video.xml");
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 30000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The queue of started activities is emptied so that the first nextStartedActivity after
        // the touch returns the click-through intent and not an earlier start.
        while (Host.nextStartedActivity() != null) {
            // what the start asked for before the ad
        }
        // Only an ACTION_DOWN at (10, 10) is sent, with no ACTION_UP, so the dialog must react to
        // the down event alone.
        Preroll.find(dialog.getWindow().getDecorView(), VideoView.class::isInstance).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(dialog.isShowing());
        Intent browser = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.root() + "/pages/advertiser.html", browser.getDataString());
        assertTrue(Host.idleUntil(() -> Preroll.streamPlays(server), 30000));
    }
}
