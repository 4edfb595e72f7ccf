/*
 * Shows a caller-supplied web view in a cancelable AlertDialog with a transparent window
 * background. createWebView builds and shows the dialog in one call. The view gets the given width
 * and height through Config.convertDpToPixels, and the dialog window is then made larger by a
 * fixed margin. dismissView and setLayoutParams do nothing until createWebView has stored the
 * dialog.
 */
package com.cydarex.player.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.cydarex.player.Config;
import com.cydarex.player.custom.CustomWebView;

public class FS_AlertAdView extends AlertDialog.Builder {
    private CustomWebView webView;
    private AlertDialog alertDialog;

    public FS_AlertAdView(Context context) {
        super(context);
    }

    public FS_AlertAdView(Context context, int theme) {
        super(context, theme);
    }

    public void createWebView(CustomWebView webView, int width, int height) {
        this.webView = webView;

        this.webView.setDrawingCacheEnabled(false);
        this.webView.setPadding(0, 0, 0, 0);
        this.webView.setLayoutParams(new FrameLayout.LayoutParams(Config.convertDpToPixels(width, getContext()), Config.convertDpToPixels(height, getContext()), Gravity.CENTER));

        setView(this.webView);
        setCancelable(true);
        alertDialog = create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        // The window is resized only after show(), using the same width and height that were given
        // for the view.
        setLayoutParams(width, height);
    }

    public void dismissView() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * The window width is width plus 17 on tablets or 7 otherwise, and the height is height plus
     * 85 or 70, both passed through Config.convertDpToPixels. A 320 × 50 phone ad gives 327 × 120
     * before conversion. A zero or negative size leaves the window unchanged.
     */
    public void setLayoutParams(int width, int height) {
        if (alertDialog != null) {
            if (width > 0 && height > 0) {
                alertDialog.getWindow().setLayout(Config.convertDpToPixels((width + (Config.isTablet ? 17 : 7)), getContext()), Config.convertDpToPixels((height + (Config.isTablet ? 85 : 70)), getContext()));
            }
        }
    }
}
