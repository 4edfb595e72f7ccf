/*
 * Wraps a caller's WebView in a dialog that neither the back key nor an outside touch can close,
 * and shows it at once.
 */
package com.cydarex.player.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;

public class AlertSyncBannerView extends AlertDialog.Builder {


    public AlertSyncBannerView(Context context) {
        super(context);
    }

    public AlertSyncBannerView(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Each call builds and shows a new dialog from this builder.
     */
    public void createView(WebView webView) {

        setView(webView);
        setCancelable(false);
        create().show();

    }


}
