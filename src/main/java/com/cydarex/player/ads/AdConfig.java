/*
 * Holds app-wide static ad state and three helpers that turn an ad width into a WebView
 * initial-scale percentage. Two scale by the ratio of screen width to ad width; the third is a
 * fixed fraction of the width alone.
 */
package com.cydarex.player.ads;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.cydarex.player.Config;

import java.util.ArrayList;

public class AdConfig {
    public static ArrayList<String> impressionArrayList;
    public static Bundle interstitialAdBundle;
    public static FS_InterstitialAd fsInterstitialAd;
    public static Bundle customAd;
    public static Bundle syncBannerAd;

    /**
     * Screen width divided by ad width, times 62 on tablets or 150 otherwise, then truncated. For
     * example, a 1080-pixel screen and adWidth 960 give 1.125 × 150 = 168.
     */
    public static int getAdViewScale(Context context, int adWidth) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        Double scale = new Double(width) / new Double(adWidth);
        return Double.valueOf(scale * (Config.isTablet ? 62 : 150)).intValue();
    }

    /**
     * Same ratio, times 100 and truncated: a 1080-pixel screen and adWidth 320 give 337.
     */
    public static int getScale(Context context, int adWidth) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        Double val = new Double(width) / new Double(adWidth);
        return Double.valueOf(val * 100).intValue();
    }

    /**
     * Ignores the context and the screen; adWidth 320 gives 0.96 × 320 = 307.
     */
    public static int getWebviewScale(Context context, int adWidth) {
        return (int) (0.96f * adWidth);
    }
}
