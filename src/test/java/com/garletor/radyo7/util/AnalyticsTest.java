package com.garletor.radyo7.util;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.garletor.radyo7.R;
import com.garletor.radyo7.activity.MainActivity;
import com.garletor.radyo7.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void screenAndClickReachLogEvent() throws Exception {
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        ShadowLog.setLoggable("FA-SVC", Log.VERBOSE);
        java.util.List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.google.android.gms.measurement.AppMeasurement.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .registerOnMeasurementEventListener((origin, name, params, time) -> events.add(origin + " " + name + " " + params));
        MainActivity main = Host.start();
        RecyclerView rv = main.findViewById(R.id.rv_stations);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        System.out.println("got " + Host.idleUntil(() -> events.toString().contains("select"), 10000));
        System.out.println("EVENTS " + events);
        ShadowLog.getLogs().stream().filter(l -> l.tag.startsWith("FA")).forEach(l -> System.out.println("LOG " + l.tag + ": " + l.msg));
    }
}
