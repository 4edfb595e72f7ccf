/*
 * Checks under Robolectric that a tapped station still plays its stream while its banner and
 * interstitial ads fail to load. The BannerRequests shadow takes over PublisherAdView.loadAd. It
 * records each request's custom targeting Bundle in a static list, then calls the SDK's own loadAd
 * through the Sdk reflector, so the real load still runs and can fail. The test reads that list
 * once the banner is in its slot. It then waits for the failed banner to leave and checks that no
 * ad activity was ever started.
 */
package com.garletor.radyo7.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cydarex.player.ads.AdConfig;
import com.cydarex.player.ads.FS_AdView;
import com.garletor.radyo7.R;
import com.garletor.radyo7.activity.MainActivity;
import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.stubs.StandInServer;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric only shadows classes it instruments, so the doubleclick package is listed;
 * isInAndroidSdk = false on the shadow fits PublisherAdView coming from outside the Android SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdManagerTest.BannerRequests.class, instrumentedPackages = "com.google.android.gms.ads.doubleclick")
public class AdManagerTest {

    /** Notes the custom targeting of each banner request the app makes, then lets the SDK load it. */
    @Implements(value = PublisherAdView.class, isInAndroidSdk = false)
    public static class BannerRequests extends org.robolectric.shadows.ShadowViewGroup {
        /**
         * Static so the test can read it by class after the view has made its request; nothing
         * here clears it, so index 0 is the first banner request of the run.
         */
        static final List<Bundle> targeting = new ArrayList<>();
        @RealObject
        PublisherAdView real;

        @Implementation
        public void loadAd(PublisherAdRequest request) {
            targeting.add(request.getCustomTargeting());
            // Handing the request on lets the SDK really try the load, which is what later removes
            // the banner on failure.
            reflector(Sdk.class, real).loadAd(request);
        }
    }

    @ForType(PublisherAdView.class)
    interface Sdk {
        @Direct
        void loadAd(PublisherAdRequest request);
    }

    @Test
    public void bannerAndInterstitialFailToLoadOfflineAndTheStationPlaysOn() throws Exception {
        StandInServer server = Host.standIn();
        // A null document leaves the station's vast URL as the app loaded it, so the test points
        // no pre-roll anywhere.
        MainActivity main = Preroll.tap(1, null);
        assertTrue(Host.idleUntil(() -> Preroll.streamPlays(server), 30000));
        FS_AdView slot = main.findViewById(R.id.fs_ad_view);
        // Exactly one child, the PublisherAdView, appears in the slot once the banner is created.
        assertTrue(Host.idleUntil(() -> slot.getChildCount() == 1, 5000));
        assertEquals("/6499/example/banner", ((PublisherAdView) slot.getChildAt(0)).getAdUnitId());
        assertEquals(View.VISIBLE, ((View) slot.getParent()).getVisibility());
        // the app details' targeting parameter names the playing station by its id
        assertEquals("2", BannerRequests.targeting.get(0).getString("station"));
        assertEquals("/6499/example/interstitial", AdConfig.fsInterstitialAd.unitID);

        // the ads SDK gives up on its servers after about a minute of the device's clock; the
        // failed banner leaves the slot
        assertTrue(Host.idleUntil(() -> slot.getChildCount() == 0, 120000));
        assertTrue(Preroll.streamPlays(server));
        // Drains every activity start the app made; an AdActivity among them would mean the
        // interstitial was shown.
        for (Intent started; (started = Host.nextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(started.getComponent()).contains("AdActivity"));
        }
    }
}
