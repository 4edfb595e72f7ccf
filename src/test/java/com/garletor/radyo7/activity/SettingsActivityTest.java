/*
 * Opens SettingsActivity from MainActivity's settings button and checks its effects. The list/grid
 * choice is applied to both the station and show lists and is still selected after
 * Host.newProcess() and a fresh start. Each page button opens WebViewActivity on a URL under the
 * server's /pages/, each social link starts an ACTION_VIEW intent, and the contact button starts
 * an intent that wraps a mailto intent. openSettings and spans are also used by the sleep-mode and
 * sort tests.
 */
package com.garletor.radyo7.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.radyo7.R;
import com.garletor.radyo7.fragment.ShowsFragment;
import com.garletor.radyo7.fragment.StationsFragment;
import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.util.Data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void newProcess() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Host.newProcess();
    }

    /** MainActivity's settings button, as the user taps it. */
    static SettingsActivity openSettings(MainActivity main) throws Exception {
        // Under Robolectric the click only records the start intent; Host.launch then creates the
        // activity from that recorded intent.
        main.findViewById(R.id.btn_settings).performClick();
        return Host.launch(Host.nextStartedActivity());
    }

    static int spans(Fragment list) {
        // A span count of 1 means the list layout and 2 means the grid.
        return ((GridLayoutManager) ((RecyclerView) list.getView().findViewById(R.id.rv_stations)).getLayoutManager()).getSpanCount();
    }

    @Test
    public void gridChoiceRelaysBothListsAndIsKeptAfterRestart() throws Exception {
        SettingsActivity settings = openSettings(Host.start());
        assertEquals("Version 6.0.29", ((TextView) settings.findViewById(R.id.version)).getText().toString());
        assertTrue(settings.findViewById(R.id.btn_list).isSelected());

        // The click alone changes the span counts of both fragments; no layoutManager() call is
        // made here.
        settings.findViewById(R.id.btn_grid).performClick();
        assertTrue(settings.findViewById(R.id.btn_grid).isSelected());
        assertEquals(2, spans(StationsFragment.getInstance()));
        assertEquals(2, spans(ShowsFragment.getInstance()));

        // Idling first lets the main looper's pending work finish before Host.newProcess() stands
        // in for the restart.
        shadowOf(Looper.getMainLooper()).idle();
        Host.newProcess();
        settings = openSettings(Host.start());
        assertTrue(settings.findViewById(R.id.btn_grid).isSelected());
        assertEquals(2, spans(StationsFragment.getInstance()));

        settings.findViewById(R.id.btn_list).performClick();
        assertEquals(1, spans(StationsFragment.getInstance()));
        ArrayList<View> close = new ArrayList<>();
        // The Close button is found by its visible text rather than by an id.
        settings.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        // isFinishing shows that the button finished the activity.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void pagesAndLinksOpenTheAppDetailsUrls() throws Exception {
        SettingsActivity settings = openSettings(Host.start());
        // Every page and link URL is expected under root + "/pages/", so the app details the
        // server returns must use these addresses.
        String pages = Host.standIn().root() + "/pages/";
        int[] buttons = {R.id.btn_about, R.id.btn_impressum, R.id.btn_terms, R.id.btn_privacy_policy};
        String[] names = {"about", "impressum", "terms", "privacy"};
        for (int i = 0; i < buttons.length; i++) {
            settings.findViewById(buttons[i]).performClick();
            WebViewActivity web = Host.launch(Host.nextStartedActivity());
            // Each page is checked by the WebView's last loaded URL, e.g. btn_terms must load root
            // + "/pages/terms.html".
            assertEquals(pages + names[i] + ".html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        }
        int[] links = {R.id.btn_facebook, R.id.btn_twitter, R.id.btn_youtube, R.id.btn_instagram};
        String[] linkNames = {"facebook", "twitter", "youtube", "instagram"};
        for (int i = 0; i < links.length; i++) {
            settings.findViewById(links[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent view = Host.nextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(pages + linkNames[i] + ".html", view.getDataString());
        }

        settings.findViewById(R.id.btn_contact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent carries the mail intent in EXTRA_INTENT; the mail body must contain
        // the version line.
        Intent mail = Host.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("contact@radyo7.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("v. 6.0.29\n"));

        // a page whose URL the app details lack opens nothing
        Data.appDetail.setUrlAbout(null);
        // With url_about null, tapping about starts no activity, shown by nextStartedActivity()
        // returning null.
        settings.findViewById(R.id.btn_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Host.nextStartedActivity());
    }
}
