/*
 * Taps station 0 with its vast URL pointed at broken.xml and checks that the app falls back to the
 * stream. The document itself is requested, yet no /vast/event/ tracking call and no /media/audio/
 * ad file follows, and no dialog is left showing.
 */
package com.garletor.radyo7.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrokenVastTest {

    @Test
    public void brokenDocumentFallsBackToTheStream() throws Exception {
        StandInServer server = Host.standIn();
        Preroll.tap(0, "broken.xml");
        assertTrue(Host.idleUntil(() -> Preroll.streamPlays(server), 30000));
        assertTrue(server.requests().contains("/vast/broken.xml"));
        assertFalse(server.requests().stream().anyMatch(r -> r.startsWith("/vast/event/") || r.startsWith("/media/audio/")));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
