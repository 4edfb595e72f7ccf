package com.garletor.radyo7.service;

import static com.garletor.radyo7.fragment.StationPlayerFragmentTest.await;
import static com.garletor.radyo7.fragment.StationPlayerFragmentTest.paused;
import static com.garletor.radyo7.fragment.StationPlayerFragmentTest.playing;
import static com.garletor.radyo7.fragment.StationPlayerFragmentTest.startAndPlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;

import com.garletor.radyo7.activity.MainActivity;
import com.garletor.radyo7.fragment.StationPlayerFragmentTest;
import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.stubs.SessionRoute;
import com.garletor.radyo7.util.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The station player's media notification and session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionRoute.Session.class, SessionRoute.Controls.class})
public class PlayerServiceTest {

    @Before
    public void reset() {
        StationPlayerFragmentTest.resetApp();
    }

    @After
    public void release() throws Exception {
        StationPlayerFragmentTest.releasePlayer();
        Host.standIn().reset();
    }

    // Set by each test from Host.startLastService; shown, tap and art all read it, so they can run
    // only after that.
    private PlayerService service;

    private Notification shown() {
        // Returns the notification last passed to startForeground. It is null until the service
        // goes to the foreground, which the first await in each test waits for.
        return shadowOf(service).getLastForegroundNotification();
    }

    private void tap(int action) throws Exception {
        // Reads back the intent saved in the action's PendingIntent and hands it straight to
        // onStartCommand, as a tap would. Actions 0, 1 and 2 are Previous, Play/Pause and Next.
        Intent intent = shadowOf(shown().actions[action].actionIntent).getSavedIntent();
        // Uses start id 2, since startLastService already delivered start id 1.
        service.onStartCommand(intent, 0, 2);
    }

    @Test
    public void notificationShowsTheTrackAndDrivesTheStationPlayer() throws Exception {
        MainActivity main = startAndPlay(1);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = main.getComponentName();
        // The ActivityManager now reports one running task whose base activity is MainActivity,
        // set before the service is built.
        shadowOf(main.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        service = Host.startLastService();
        await("notification", () -> shown() != null);
        Notification n = shown();
        assertEquals("Uzun İnce Bir Yol", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Mehmet Kaya", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Previous", n.actions[0].title);
        assertEquals("Pause", n.actions[1].title);
        assertEquals("Next", n.actions[2].title);

        // Each await checks both the player state and the action's title, so it passes only once
        // the notification has been reposted. Two taps on action 1 pause and then resume.
        tap(1);
        await("pause action pauses", () -> paused() && "Play".equals(shown().actions[1].title));
        tap(1);
        await("play action plays", () -> playing() && "Pause".equals(shown().actions[1].title));
        // Next moves the active station to "3"; previous brings it back to "2".
        tap(2);
        await("next action", () -> "3".equals(Data.activeStation.getId()) && playing());
        tap(0);
        await("previous action", () -> "2".equals(Data.activeStation.getId()) && playing());

        // The same four commands are sent through the session's transport controls and must reach
        // the same player.
        service.mediaController.getTransportControls().pause();
        await("session pause", () -> paused());
        service.mediaController.getTransportControls().play();
        await("session play", () -> playing());
        service.mediaController.getTransportControls().skipToNext();
        await("session next", () -> "3".equals(Data.activeStation.getId()) && playing());
        service.mediaController.getTransportControls().skipToPrevious();
        await("session previous", () -> "2".equals(Data.activeStation.getId()) && playing());

        // Sending the content intent starts an activity; the next one started must be
        // MainActivity.
        shown().contentIntent.send();
        Intent back = Host.nextStartedActivity();
        assertNotNull(back);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
    }

    /** The artwork of the metadata the service posts to its session. */
    private Object art() {
        // Reads the private builder field by reflection and builds it to fetch METADATA_KEY_ART,
        // which is null when no bitmap was set.
        MediaMetadataCompat.Builder posted = ReflectionHelpers.getField(service, "mediaMetadataCompat");
        return posted.build().getBitmap(MediaMetadataCompat.METADATA_KEY_ART);
    }

    /** The playing track's image, here and in what the 15 s poll fetches. */
    private void background(String url) throws Exception {
        Host.standIn().change("tracks/2.json", "{\"id\": \"102\", \"station_id\": \"2\", \"title\": \"Uzun İnce Bir Yol\","
                + " \"sub_title\": \"Mehmet Kaya\", \"url_background\": \"" + url + "\"}");
        Data.activeStation.getNow_playing().setUrlBackground(url.replace("{base}", Host.standIn().root()));
    }

    @Test
    public void anItemWithoutAnImageDropsTheArtworkAndOneThatFailsStillPostsTheNotification() throws Exception {
        startAndPlay(1);
        service = Host.startLastService();
        await("artwork", () -> shown() != null && art() != null);
        // With the square logo cleared and an empty background, no image source is left, so the
        // art must drop to null after the tap.
        ReflectionHelpers.setField(Data.activeStation, "url_logo_square", null);
        background("");
        tap(1);
        await("paused, no artwork", () -> "Play".equals(shown().actions[1].title) && art() == null);
        // The test only waits for the title to switch to Pause, so the notification must still be
        // posted when this image fails to load.
        background("{base}/missing.png");
        tap(1);
        await("playing, image failed", () -> "Pause".equals(shown().actions[1].title));
    }
}
