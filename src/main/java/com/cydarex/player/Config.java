/*
 * Holds process-wide static settings that player classes read and write, plus small helpers for
 * checking URLs and text values, converting dp to pixels, and running a repeating current-song
 * broadcast. getCurrentSong schedules an AlarmManager broadcast to CurrentSongReceiver every 3000
 * ms, and cancelCurrentSongTask removes it. The private flag between them makes repeated starts do
 * nothing until a cancel succeeds. Fields such as activePlayer, language, region and getSSE are
 * written by FS_PodcastPlayer and can be read anywhere.
 */
package com.cydarex.player;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;

import com.cydarex.player.connection.getSSE;
import com.cydarex.player.model.Mount;
import com.cydarex.player.receiver.CurrentSongReceiver;

public class Config {
    public static String serviceURL;
    public static Boolean headsetPlugOn = false;
    public static Boolean isTablet = false;
    public static long mInitUptimeMilis;
    public static Boolean hasThrottleConnection = false;
    /**
     * Guard set by getCurrentSong and cleared only by a cancelCurrentSongTask call that finishes
     * without an exception.
     */
    private static Boolean startCurrentSongReceiver = false;
    public static String language = "tr";
    public static String region = "tr";
    public static int activePlayer = 0;
    public static int streamQuality = 1;
    public static int viewOrientation = Configuration.ORIENTATION_PORTRAIT;
    public static int itemHeight;
    public static int closeImage = android.R.drawable.ic_menu_close_clear_cancel;
    public static Boolean sendCuepointForSameTrackID = false;
    public static String selectedRadioName = null;
    public static String playMount = null;
    public static getSSE getSSE;
    public static Mount activeMount;

    public static Bundle cuePoint;
    public static Bundle stations;
    public static SparseArray<Mount> mountSparseArray;

    public static boolean hasURL(String txtUrl) {
        if (txtUrl != null && txtUrl.length() > 6 && txtUrl.substring(0, 4).equalsIgnoreCase("http") && txtUrl.contains("://")) {
            return true;
        }
        return false;
    }

    public static int convertDpToPixels(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Multiplies dp by the screen density and truncates, so 10 at density 2.0 gives 20.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Trims first, so null, "   ", " null " and "[]" are all treated as having no value.
     */
    public static boolean isNotNull(String str) {
        if (str != null && !str.trim().equals("") && !str.trim().equals("null") && !str.trim().equals("[]"))
            return true;
        else
            return false;
    }

    /**
     * The alarm fires first right away and then every 3000 ms, waking the device; the guard keeps
     * a second call from scheduling again.
     */
    public static void getCurrentSong(Context context) {
        if (startCurrentSongReceiver)
            return;
        startCurrentSongReceiver = true;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CurrentSongReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 3000, pendingIntent);
    }

    public static void cancelCurrentSongTask(Context context) {
        try {
            // Rebuilt with the same request code and target receiver, so it matches the
            // PendingIntent scheduled in getCurrentSong and AlarmManager.cancel removes that
            // alarm. If anything throws, the guard stays set.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, CurrentSongReceiver.class), 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            startCurrentSongReceiver = false;
        } catch (Exception ex) {
        }
    }
}
