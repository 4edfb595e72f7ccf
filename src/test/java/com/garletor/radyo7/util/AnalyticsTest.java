package com.garletor.radyo7.util;

import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.garletor.radyo7.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void stationListScreenReachesFirebaseAnalyticsWithItsName() throws Exception {
        // as "adb shell setprop log.tag.FA VERBOSE": the SDK tells what it was given
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        Host.start();
        assertTrue(ShadowLog.getLogsForTag("FA").stream()
                .anyMatch(l -> l.msg.equals("Logging screen view with name, class: Station List, MainActivity")));
    }
}
