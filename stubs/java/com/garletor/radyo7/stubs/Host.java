/*
 * Stand-in for Android's own part in running the app (the host), done with Robolectric: it points
 * the app at the content API stand-in (StandInServer), starts SplashActivity as the launcher does,
 * runs the main looper (advancing its clock), builds each activity the app starts and each service
 * it starts, and draws a window into a PNG; aacDecoder() stands in for the device's AAC decoder.
 * The app's own code does the rest.
 */
package com.garletor.radyo7.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garletor.radyo7.activity.MainActivity;
import com.garletor.radyo7.activity.SplashActivity;
import com.garletor.radyo7.data.DBConfig;
import com.garletor.radyo7.util.Data;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class Host {

    private static StandInServer server;
    /** The SplashActivity of the last start(). */
    public static SplashActivity splash;

    private Host() {
    }

    /** Starts the stand-in once and points the app's API setting at it. */
    public static StandInServer standIn() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
        }
        DBConfig.PRIMARY_ENDPOINT = server.baseUrl();
        return server;
    }

    /** A device's AAC decoder, which Robolectric has none of: each frame gives 1024 silent mono samples. */
    public static void aacDecoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.standin.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build());
        ShadowMediaCodec.addDecoder("c2.standin.aac.decoder", new ShadowMediaCodec.CodecConfig(4096, 2048, (in, out) -> {
            in.position(in.limit());
            out.put(new byte[2048]);
        }));
    }

    /** Runs the main looper in 20 ms steps of its clock until done holds or millis of real time pass. */
    public static boolean idleUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // an interrupt of the main thread is passed over; its looper goes on
            }
        }
        return false;
    }

    /** The app's cached content is dropped, as in a new process. */
    public static void newProcess() {
        Data.appDetail = null;
        Data.stations = null;
        Data.shows = null;
        Data.activeStation = null;
        Data.activeShow = null;
        Data.activeEpisode = null;
        try {
            java.lang.reflect.Field settings = Data.class.getDeclaredField("settings");
            settings.setAccessible(true);
            settings.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStartedActivity() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Builds the activity an intent names and takes it to resumed and visible. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Builds the service an intent names and delivers the intent to it. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T startService(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }

    /** Builds the service the app started last with that start's intent, as Android does. */
    public static <T extends Service> T startLastService() throws ClassNotFoundException {
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            last = i;
        }
        return startService(last);
    }

    /**
     * The launcher's start: SplashActivity, then MainActivity once Splash asks for it, with its
     * station list filled from the stand-in.
     */
    public static MainActivity start() throws Exception {
        standIn();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        if (!idleUntil(() -> (next[0] = nextStartedActivity()) != null, 30000)) {
            throw new AssertionError("SplashActivity started nothing");
        }
        MainActivity main = launch(next[0]);
        idleUntil(() -> Data.stations != null && Data.stations.get(0).getNow_playing() != null, 30000);
        idleUntil(() -> false, 300);
        return main;
    }

    /** Every shown text under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Draws an activity's window into a PNG file (needs native graphics). */
    public static void screenshot(Activity activity, String file) throws Exception {
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
