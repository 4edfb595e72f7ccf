/*
 * Checks the sleep timer started from SleepModeActivity. Reached through the settings screen, it
 * stops a playing podcast once the chosen minutes pass and then resets Config's sleep fields and
 * the podcast's button tint. The picker's position maps to minutes, and a second press on the
 * start button cancels the timer. Config's static fields carry the timer state between activities,
 * so the tests read them directly.
 */
package com.garletor.radyo7.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garletor.radyo7.R;
import com.garletor.radyo7.fragment.PodcastPlayerFragment;
import com.garletor.radyo7.fragment.ShowsFragment;
import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SleepModeActivityTest {

    @Test
    public void timerEndPutsThePlayingPodcastToSleep() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Host.start();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) ShowsFragment.getInstance().getView().findViewById(R.id.rv_stations)).getChildAt(0).performClick();
        // Playback starts asynchronously, so the test waits up to 30 s for PodcastPlayerFragment
        // to exist and report playing.
        assertTrue(Host.idleUntil(() -> PodcastPlayerFragment.getInstance() != null && PodcastPlayerFragment.getInstance().getPlaying(), 30000));
        PodcastPlayerFragment podcast = PodcastPlayerFragment.getInstance();

        SettingsActivity settings = SettingsActivityTest.openSettings(main);
        settings.findViewById(R.id.btn_sleep_mode).performClick();
        SleepModeActivity sleep = Host.launch(Host.nextStartedActivity());
        // The picker is left untouched, so the start uses its first entry, "05", which is five
        // minutes.
        sleep.findViewById(R.id.btn_start_sleep_mode).performClick();
        assertTrue(Config.isSleepMode);
        assertEquals(5, Config.sleepModeMinute);
        // While the timer runs, the podcast's sleep button is tinted colorPrimary; when it ends,
        // the tint is white again.
        assertEquals(ContextCompat.getColor(main, R.color.colorPrimary), podcast.btn_sleep_mode.getImageTintList().getDefaultColor());

        // Idles to 2 s short of five minutes, when playback must still run, then 3 s more, one
        // second past the five minutes, when it must have stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).minusSeconds(2));
        assertTrue(podcast.getPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(podcast.getPlaying());
        assertTrue(podcast.getPressPause());
        assertFalse(Config.isSleepMode);
        assertEquals(ContextCompat.getColor(main, R.color.white), podcast.btn_sleep_mode.getImageTintList().getDefaultColor());
    }

    @Test
    public void pickerValueGivesMinutesAndStopCancelsTheTimer() {
        SleepModeActivity sleep = Robolectric.setupActivity(SleepModeActivity.class);
        NumberPicker picker = sleep.findViewById(R.id.number_picker);
        // Displayed values run from "05" at index 0 to "120" at the last index, max minus min.
        assertEquals("05", picker.getDisplayedValues()[0]);
        assertEquals("120", picker.getDisplayedValues()[picker.getMaxValue() - picker.getMinValue()]);

        // The maximum value selects the last entry, 120 minutes.
        picker.setValue(picker.getMaxValue());
        sleep.findViewById(R.id.btn_start_sleep_mode).performClick();
        assertEquals(120, Config.sleepModeMinute);
        // A running timer disables the picker; pressing start again stops the timer and clears
        // sleepModeReceiverTimer.
        assertFalse(picker.isEnabled());
        sleep.findViewById(R.id.btn_start_sleep_mode).performClick();
        assertFalse(Config.isSleepMode);
        assertNull(Config.sleepModeReceiverTimer);

        // Picker value 10 maps to 30 minutes; the value, not the minutes, is what the picker shows
        // again on reopening.
        picker.setValue(10);
        sleep.findViewById(R.id.btn_start_sleep_mode).performClick();
        assertEquals(30, Config.sleepModeMinute);
        // reopened while running, the picker shows the running minutes again
        sleep = Robolectric.setupActivity(SleepModeActivity.class);
        picker = sleep.findViewById(R.id.number_picker);
        assertEquals(10, picker.getValue());
        assertFalse(picker.isEnabled());
        sleep.findViewById(R.id.btn_start_sleep_mode).performClick();
        assertFalse(Config.isSleepMode);
    }
}
