/*
 * Shows a caller-supplied web view in a cancelable Material bottom sheet. The view is sized and
 * scaled from a width and height, and the dialog window is then stretched to the full display.
 */
package com.cydarex.player.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.cydarex.player.Config;
import com.cydarex.player.custom.CustomWebView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class FS_BottomSheetAdView extends BottomSheetDialog {
    private CustomWebView webView;

    public FS_BottomSheetAdView(Context context) {
        super(context);
    }

    public FS_BottomSheetAdView(Context context, int theme) {
        super(context, theme);
    }

    public void createWebView(CustomWebView webView, int width, int height) {
        this.webView = webView;

        this.webView.setDrawingCacheEnabled(false);
        this.webView.setPadding(0, 0, 0, 0);
        // The width passes through Config.convertDpToPixels before scaling. If that yields 960 on
        // a 1080-pixel phone screen, the scale is 1080 / 960 × 150 = 168.
        this.webView.setInitialScale(AdConfig.getAdViewScale(getContext(), Config.convertDpToPixels(width, getContext())));
        this.webView.setLayoutParams(new FrameLayout.LayoutParams(Config.convertDpToPixels(width, getContext()), Config.convertDpToPixels(height, getContext())));
        setContentView(this.webView);
        setCancelable(true);
        show();
        setLayoutParams(width, height);
    }

    public void dismissView() {
        dismiss();
    }

    /**
     * Only checks that both sizes are positive. The window then takes the display's full pixel
     * width and height, for example 1080 × 2340, whatever the ad size.
     */
    public void setLayoutParams(int width, int height) {
        if (width > 0 && height > 0) {
            int displayWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int displayHeight = getContext().getResources().getDisplayMetrics().heightPixels;
            getWindow().setLayout(displayWidth, displayHeight);
        }
    }
}
