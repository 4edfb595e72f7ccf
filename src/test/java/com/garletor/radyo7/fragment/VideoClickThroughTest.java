package com.garletor.radyo7.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoClickThroughTest {

    private static VideoView video(View v) {
        if (v instanceof VideoView) {
            return (VideoView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            VideoView found = video(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void touchingTheVideoClosesItOpensTheClickThroughAndTheStreamPlays() throws Exception {
        StandInServer server = Host.standIn();
        Preroll.tap(0, "video.xml");
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 30000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        while (Host.nextStartedActivity() != null) {
            // what the start asked for before the ad
        }
        video(dialog.getWindow().getDecorView()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(dialog.isShowing());
        Intent browser = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.root() + "/pages/advertiser.html", browser.getDataString());
        assertTrue(Host.idleUntil(() -> Preroll.streamPlays(server), 30000));
    }
}
