/*
 * Checks that starting a station reaches Firebase Analytics, both as a screen view and as a
 * select-content event with its bundle. LoggedEvents shadows logEvent to record each name and
 * bundle, then runs the real method through the Sdk reflector. That lets the SDK's own "FA" log
 * lines, made loggable at verbose level, be checked through ShadowLog alongside the recorded
 * events.
 */
package com.garletor.radyo7.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;
import android.util.Log;

import com.garletor.radyo7.fragment.StationPlayerFragmentTest;
import com.garletor.radyo7.stubs.Host;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalyticsTest.LoggedEvents.class, instrumentedPackages = "com.google.firebase.analytics")
public class AnalyticsTest {

    /** Notes each event the app hands to FirebaseAnalytics.logEvent, then lets the SDK log it. */
    @Implements(value = FirebaseAnalytics.class, isInAndroidSdk = false)
    public static class LoggedEvents {
        /**
         * Kept static because the test reads it from the class, not from the shadow instance
         * attached to a FirebaseAnalytics object.
         */
        static final List<String> events = new ArrayList<>();
        @RealObject
        FirebaseAnalytics real;

        @Implementation
        public void logEvent(String name, Bundle params) {
            // The text of the Bundle includes its key=value pairs, which is what the test's
            // contains checks match.
            events.add(name + " " + params);
            // @Direct runs the original method body rather than this shadow; calling real.logEvent
            // would enter the shadow again.
            reflector(Sdk.class, real).logEvent(name, params);
        }
    }

    @ForType(FirebaseAnalytics.class)
    interface Sdk {
        @Direct
        void logEvent(String name, Bundle params);
    }

    @Test
    public void aScreenAndAStationTapReachFirebaseAnalyticsWithTheirBundles() throws Exception {
        // as "adb shell setprop log.tag.FA VERBOSE": the SDK tells what it was given
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        StationPlayerFragmentTest.resetApp();
        StationPlayerFragmentTest.startAndPlay(1);
        // The player is released right after playback starts, so nothing keeps running once the
        // logs are read.
        StationPlayerFragmentTest.releasePlayer();
        assertTrue(ShadowLog.getLogsForTag("FA").stream()
                .anyMatch(l -> l.msg.equals("Logging screen view with name, class: Station List, MainActivity")));
        // Station index 1 is the one startAndPlay(1) was given, so its sanitized title must appear
        // in the event's bundle.
        String station = "item_name=Station : " + Data.stations.get(1).getSanitizedTitle();
        // The recorded events form the failure message, and the event must carry all four bundle
        // values at once.
        assertTrue(LoggedEvents.events.toString(), LoggedEvents.events.stream().anyMatch(e ->
                e.startsWith(FirebaseAnalytics.Event.SELECT_CONTENT + " ")
                        && e.contains("item_id=Station Select") && e.contains(station)
                        && e.contains("item_category=Player UI") && e.contains("group_id=Android")));
    }
}
