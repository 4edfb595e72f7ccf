/*
 * Shows either a web address or an HTML fragment in a WebView inside a cancelable dialog with a
 * close button. createView builds and configures a new WebView, loads the content, then creates
 * and keeps the dialog. dismissView and setLayoutParams act on that kept dialog and do nothing
 * before createView. The WebView stays hidden until a page finishes loading.
 */
package com.cydarex.player.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cydarex.player.Config;
import com.cydarex.player.R;

public class AlertWebView extends AlertDialog.Builder {

    /**
     * Replaced with a new instance on every createView call.
     */
    public WebView webView;
    private AlertDialog alertDialog;

    public AlertWebView(Context context) {
        super(context);
    }

    public AlertWebView(Context context, int themeResId) {
        super(context, themeResId);
    }


    public void createView(String url) {

        webView = new WebView(getContext());
        // Settings and the client are applied before loading, so the first page already uses them.
        customViewSettings();

        // Config.hasURL picks the branch; any other string is wrapped in a bare html body and
        // rendered with no base URL.
        if (Config.hasURL(url))
            webView.loadUrl(url);
        else
            webView.loadDataWithBaseURL(null, "<html><body>" + url + "</body></html>", "text/html", "UTF-8", null);

        // The label comes from the app's close string, and tapping it only dismisses the dialog.
        setNegativeButton(getContext().getResources().getString(R.string.close), (dialog, which) -> dialog.dismiss());
        setView(webView);
        setCancelable(true);
        alertDialog = create();
        alertDialog.show();

    }

    public void dismissView() {
        if(alertDialog != null)
            alertDialog.dismiss();
    }

    /**
     * Only works after createView() and only with positive sizes in pixels; otherwise the call is
     * ignored. 50 is added to the height.
     */
    public void setLayoutParams(int width, int height){
        if(alertDialog != null && width > 0 && height > 0)
            alertDialog.getWindow().setLayout(width, height + 50);
    }


    private void customViewSettings() {

        if (webView != null) {

            webView.setDrawingCacheEnabled(false);
            webView.setFocusable(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            webView.setVerticalScrollBarEnabled(true);
            // Kept hidden until onPageFinished below makes it visible, so a half-loaded page is
            // not shown.
            webView.setVisibility(View.GONE);
            webView.setBackgroundColor(Color.TRANSPARENT);

            WebSettings webSettings = webView.getSettings();
            webSettings.setAllowFileAccess(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any certificate error cancels that load instead of proceeding.
                    handler.cancel();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link is loaded in this same view; returning true tells the WebView the
                    // app handled it.
                    view.loadUrl(url);
                    return true;
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                public void onPageFinished(WebView view, String url) {
                    // Runs for each finished page; later loads leave it visible.
                    webView.setVisibility(View.VISIBLE);
                    super.onPageFinished(view, url);
                }

            });

            // Takes 90% of the screen each way, e.g. 1080x1920 gives 972x1728; the cast drops
            // fractions.
            int height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.9);
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.gravity = Gravity.CENTER;
            webView.setLayoutParams(params);

        }

    }


}
