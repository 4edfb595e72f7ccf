/*
 * Holds app-wide static state and helpers shared across screens and services. sendAnalyticsEvent
 * lazily creates one FirebaseAnalytics instance and logs either a screen view or a content
 * selection. sleepModeReceiver starts a countdown whose expiry stops whichever player
 * PlayerConfig.active_player marks, then clears the sleep fields. Other helpers check text and
 * URLs, cache the action bar height, test foreground state, pick a random player background, blur
 * bitmaps and trim whitespace.
 */
package com.garletor.radyo7.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.telephony.PhoneStateListener;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garletor.radyo7.fragment.PodcastPlayerFragment;
import com.garletor.radyo7.fragment.StationPlayerFragment;
import com.garletor.radyo7.service.PlayerService;

import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Config {
    public static Locale trlocale = new Locale("tr", "TR");
    public static LoadImage loadImage;
    /**
     * Created on the first analytics call and reused afterwards; the context passed on later calls
     * is ignored.
     */
    private static FirebaseAnalytics firebaseAnalytics;
    public static String channelID = "com.garletor.radyo7.NotificationChannelID";
    public static String settings_file_name = "radyohome_settings";

    public static PhoneStateListener phoneStateListener;

    public static int actionBarHeight = 0;
    public static Boolean changeTheme = false;
    public static Boolean exceptionHandler = true;
    public static Boolean appBackground = false;
    public static Boolean isMiniPlayer = false;
    public static Boolean startSorting = false;

    public static PlayerService playerService = PlayerService.instance();

    /**
     * Callers must set isSleepMode to true themselves; sleepModeReceiver only reads it at expiry.
     */
    public static Boolean isSleepMode = false;
    public static int sleepModeMinute = 0;
    public static CountDownTimer sleepModeReceiverTimer = null;

    /**
     * Nothing is logged when both id and name fail isNotNull. In screen mode only id is used and
     * name and category are dropped; screen must not be null, since comparing it with true unboxes
     * it.
     */
    public static void sendAnalyticsEvent(Context context, String id, String name, String category, Boolean screen) {
        if (isNotNull(id) || isNotNull(name)) {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            }

            Bundle params_click = new Bundle();

            if (screen == true) {
                if (isNotNull(id)) {
                    params_click.putString(FirebaseAnalytics.Param.SCREEN_NAME, id);
                }
                params_click.putString(FirebaseAnalytics.Param.SCREEN_CLASS, null);
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params_click);
            } else {
                if (isNotNull(id)) {
                    params_click.putString(FirebaseAnalytics.Param.ITEM_ID, id);
                }

                if (isNotNull(name)) {
                    params_click.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
                }

                if (isNotNull(category)) {
                    params_click.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
                }

                params_click.putString(FirebaseAnalytics.Param.GROUP_ID, "Android");

                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params_click);
            }
        }
    }

    public static boolean hasURL(String url) {
        if (isNotNull(url)) {
            if (url.length() > 6) {
                String uri_protokol = url.substring(0, 4);
                if (uri_protokol.equalsIgnoreCase("http") && url.contains("://")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getLayoutDirection() {
        return View.LAYOUT_DIRECTION_LTR;
    }

    /**
     * Treats null, blank text and the literal strings null and [] (after trimming) as empty; for
     * example " null " returns false.
     */
    public static boolean isNotNull(String text) {
        return !(text == null || text.trim().equals("") || text.trim().equals("null") || text.trim().equals("[]"));
    }

    public static int getActionBarHeight(Context context) {
        // Zero doubles as the not-yet-read marker, so a theme that yields zero is queried again on
        // every call. The cached value is in pixels.
        if (actionBarHeight == 0) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            actionBarHeight = (int) typedArray.getDimension(0, 0);
            typedArray.recycle();
        }
        return actionBarHeight;
    }

    public static void sleepModeReceiver(Context context, int minute) {
        // The duration is multiplied in int arithmetic before widening, so 30 minutes gives
        // 1,800,000 ms, while values above 35791 minutes wrap around.
        sleepModeReceiverTimer = new CountDownTimer(minute * 60 * 1000, 1000L) {
            // Ticks fire once per second but do nothing; only expiry matters.
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                cancel();
                // Clearing isSleepMode or the timer before expiry skips the stop. The live player
                // that is active, station or podcast, is put to sleep.
                if (sleepModeReceiverTimer != null && isSleepMode) {
                    if (PlayerConfig.active_player == PlayerConfig.PLAYER_STATION && StationPlayerFragment.getInstance() != null) {
                        StationPlayerFragment.getInstance().sleep_mode();
                    } else if (PlayerConfig.active_player == PlayerConfig.PLAYER_PODCAST && PodcastPlayerFragment.getInstance() != null) {
                        PodcastPlayerFragment.getInstance().sleep_mode();
                    }
                }
                // The flags are reset on every expiry, whether or not a player was stopped.
                isSleepMode = false;
                sleepModeMinute = 0;
            }
        };
        sleepModeReceiverTimer.start();
    }

    /**
     * Only a process named exactly like the package and marked IMPORTANCE_FOREGROUND counts, and
     * appBackground is set to match; a null process list returns false and leaves appBackground as
     * it was.
     */
    public static boolean isInForeground(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
        if (processInfos == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processInfos) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(packageName)) {
                appBackground = false;
                return true;
            }
        }
        appBackground = true;
        return false;
    }

    public static String randomDefaultPlayerBackground() {
        if (Data.appDetail != null) {
            // Returns null when app details or the background list is missing or empty; otherwise
            // each entry is equally likely, e.g. a list of 3 gives index 0, 1 or 2.
            if (Data.appDetail.getDefaultPlayerBackgrounds() != null && Data.appDetail.getDefaultPlayerBackgrounds().size() != 0) {
                Random random = new Random();
                int random_index = random.nextInt(Data.appDetail.getDefaultPlayerBackgrounds().size());

                return Data.appDetail.getDefaultPlayerBackgrounds().get(random_index);
            }
        }
        return null;
    }

    public static Bitmap blurRenderScript(Context context, Bitmap myImage, int blurRadius) {
        // Shrinks each side to a tenth before blurring, and the result keeps that size: 1080x720
        // becomes 108x72. A side under 5 pixels rounds to 0, which Bitmap creation rejects.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(myImage, Math.round(myImage.getWidth() * 0.10f), Math.round(myImage.getHeight() * 0.10f),
                false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript rs = RenderScript.create(context);

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25; other values throw.
        theIntrinsic.setRadius(blurRadius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        rs.destroy();
        return outputBitmap;
    }

    /**
     * Returns "" for null; otherwise walks back from the end past whitespace, e.g. "ab  " gives
     * "ab" and an all-space string gives "".
     */
    public static String rtrim(String s) {
        if (s != null) {
            int i = s.length() - 1;
            while (i >= 0 && Character.isWhitespace(s.charAt(i))) {
                i--;
            }
            return s.substring(0, i + 1);
        }
        return "";
    }

    public static String ltrim(String s) {
        if (s != null) {
            int i = 0;
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                // Each skipped whitespace character is also printed to standard output.
                System.out.println("s.charAt(i)  " + s.charAt(i));
                i++;
            }
            // i is the first non-whitespace index, e.g. "  7" gives "7"; null yields "".
            return s.substring(i);
        }
        return "";
    }
}
