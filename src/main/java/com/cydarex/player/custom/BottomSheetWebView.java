/*
 * Shows a web address or an HTML fragment in a WebView inside a bottom sheet sized to the screen
 * height. createView builds and configures a new WebView, loads the content, installs it as the
 * sheet's content and shows it. The view stays hidden until a page finishes loading. Outside
 * touches are disabled, and the back key is the only key that closes the sheet.
 */
package com.cydarex.player.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cydarex.player.Config;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetWebView extends BottomSheetDialog {

    /**
     * A new instance is created on every createView call.
     */
    public WebView webView;
    /**
     * Set in createView before customViewSettings runs, and read for the peek height.
     */
    private DisplayMetrics displayMetrics;

    public BottomSheetWebView(Context context) {
        super(context);
    }

    public BottomSheetWebView(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void createView(String url) {

        webView = new WebView(getContext());
        displayMetrics = getContext().getResources().getDisplayMetrics();
        customViewSettings();

        // Config.hasURL picks the branch; other strings are wrapped in a bare html body with no
        // base URL.
        if (Config.hasURL(url))
            webView.loadUrl(url);
        else
            webView.loadDataWithBaseURL(null, "<html><body>" + url + "</body></html>", "text/html", "UTF-8", null);

        setContentView(webView);
        // Valid only after setContentView, when the WebView's parent is the sheet container; the
        // peek height is the full screen height.
        BottomSheetBehavior.from((View) webView.getParent()).setPeekHeight(displayMetrics.heightPixels);
        setCancelable(false);
        // Returns true for every key, so only back, which dismisses, has any effect.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return true;
            }

        });

        show();

    }

    public void dismissView() {
        dismiss();
    }


    private void customViewSettings() {

        if (webView != null) {
            // Right to left only when the trimmed Config.language is exactly "ar"; null, blank or
            // any other code gives left to right.
            webView.setLayoutDirection((Config.language != null && !Config.language.trim().isEmpty() && Config.language.trim().equals("ar")) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            webView.setFocusable(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            webView.setVerticalScrollBarEnabled(true);
            // Hidden until onPageFinished shows it.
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
                    // A certificate error cancels that load.
                    handler.cancel();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links open in this same view; returning true marks the navigation as
                    // handled.
                    view.loadUrl(url);
                    return true;
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                public void onPageFinished(WebView view, String url) {
                    webView.setVisibility(View.VISIBLE);
                    super.onPageFinished(view, url);
                }

            });

            // Takes 90% of the screen size, e.g. 1920x1080 gives 1728x972 after truncation.
            int height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.9);
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.gravity = Gravity.CENTER;
            webView.setLayoutParams(params);

        }

    }


}
