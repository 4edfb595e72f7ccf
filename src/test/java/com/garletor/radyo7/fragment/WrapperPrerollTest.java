package com.garletor.radyo7.fragment;

import static org.junit.Assert.assertTrue;

import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WrapperPrerollTest {

    @Test
    public void wrapperLeadsToTheAudioAdAndEveryImpressionIsRequested() throws Exception {
        StandInServer server = Host.standIn();
        Preroll.tap(0, "wrapper.xml");
        assertTrue(Host.idleUntil(() -> Preroll.streamPlays(server), 30000));
        // The request list is the failure message, so any missing path shows next to what was
        // actually requested. containsAll ignores both order and extra requests.
        assertTrue(server.requests().toString(), server.requests().containsAll(Arrays.asList("/vast/wrapper.xml", "/vast/preroll.xml",
                "/vast/event/wrapper-impression", "/vast/event/audio-impression?n=1", "/vast/event/audio-impression?n=2",
                "/media/audio/audio-spot.wav?secs=2")));
    }
}
