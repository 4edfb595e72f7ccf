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
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Job 11: the station player's media notification and session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionRoute.Session.class, SessionRoute.Controls.class})
public class PlayerServiceTest {

    @Before
    public void reset() {
        StationPlayerFragmentTest.resetApp();
    }

    @After
    public void release() {
        StationPlayerFragmentTest.releasePlayer();
    }

    private PlayerService service;

    private Notification shown() {
        return shadowOf(service).getLastForegroundNotification();
    }

    private void tap(int action) throws Exception {
        Intent intent = shadowOf(shown().actions[action].actionIntent).getSavedIntent();
        service.onStartCommand(intent, 0, 2);
    }

    @Test
    public void notificationShowsTheTrackAndDrivesTheStationPlayer() throws Exception {
        MainActivity main = startAndPlay(1);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = main.getComponentName();
        shadowOf(main.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        service = Host.startLastService();
        await("notification", () -> shown() != null);
        Notification n = shown();
        assertEquals("Uzun İnce Bir Yol", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Mehmet Kaya", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Previous", n.actions[0].title);
        assertEquals("Pause", n.actions[1].title);
        assertEquals("Next", n.actions[2].title);

        tap(1);
        await("pause action pauses", () -> paused() && "Play".equals(shown().actions[1].title));
        tap(1);
        await("play action plays", () -> playing() && "Pause".equals(shown().actions[1].title));
        tap(2);
        await("next action", () -> "3".equals(Data.activeStation.getId()) && playing());
        tap(0);
        await("previous action", () -> "2".equals(Data.activeStation.getId()) && playing());

        service.mediaController.getTransportControls().pause();
        await("session pause", () -> paused());
        service.mediaController.getTransportControls().play();
        await("session play", () -> playing());
        service.mediaController.getTransportControls().skipToNext();
        await("session next", () -> "3".equals(Data.activeStation.getId()) && playing());
        service.mediaController.getTransportControls().skipToPrevious();
        await("session previous", () -> "2".equals(Data.activeStation.getId()) && playing());

        shown().contentIntent.send();
        Intent back = Host.nextStartedActivity();
        assertNotNull(back);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
    }
}
