/*
 * Renders one companion ad, described by a Bundle, inside this WebView and reports the outcome to
 * a BannerListener. setView picks the content source and sets the layout. For URL and HTML sources
 * it also calls webViewSettings, which hides the view and installs a WebViewClient that shows it
 * again once the page finishes. setListener has to be called before setView and release, because
 * both call the listener without a null check.
 */
package com.cydarex.player.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cydarex.player.custom.CustomWebView;

@SuppressLint("SetJavaScriptEnabled")
public class FS_BannerView extends CustomWebView {
    private BannerListener bannerListener;
    private Bundle interstitialAdBundle;
    private Bundle companionAds;
    private String width;
    private String height;

    public FS_BannerView(Context context) {
        super(context);
        setDrawingCacheEnabled(false);
    }

    public FS_BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDrawingCacheEnabled(false);
    }

    /**
     * Sources are tried in a fixed order: iFrameResource, then an image staticResource, then
     * htmlResource. The first one present wins; if none is present, the listener gets error 8004.
     * onBannerLoaded fires as soon as a source is chosen, before its content has loaded.
     */
    public void setView(Bundle interstitialAdBundle) {
        this.interstitialAdBundle = interstitialAdBundle;

        if (interstitialAdBundle != null) {
            companionAds = interstitialAdBundle.getBundle("companionAds");
            // A non-null outer bundle without a companionAds entry triggers no listener callback
            // at all.
            if (companionAds != null) {
                width = companionAds.getString("width", null);
                height = companionAds.getString("height", null);
                String iFrameResource = companionAds.getString("iFrameResource", null);
                String staticResource = companionAds.getString("staticResource", null);
                String staticResourceType = companionAds.getString("staticResourceType", null);
                String htmlResource = companionAds.getString("htmlResource", null);
                String androidClickThrough = companionAds.getString("clickThrough", null);
                if (iFrameResource != null) {
                    bannerListener.onBannerLoaded(this);
                    webViewSettings();
                    setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                    // The URL is loaded directly rather than placed inside an iframe element, and
                    // the view stays GONE until onPageFinished.
                    loadUrl(iFrameResource.trim());
                } else if (staticResource != null && staticResourceType != null && staticResourceType.startsWith("image")) {
                    bannerListener.onBannerLoaded(this);
                    // This path never calls webViewSettings, so none of its settings, its hiding
                    // while loading or its page-finished resizing apply here.
                    setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                    // The image URL is HTML-escaped so that quotes in it cannot break out of the
                    // src attribute. The style rule removes body margins and padding so the image
                    // starts at the corner.
                    String html = "<html>" +
                            "<head>" +
                            "<style type=\"text/css\">\n" +
                            "html, body {\n" +
                            "width:100%;\n" +
                            "height: 100%;\n" +
                            "margin: 0px;\n" +
                            "padding: 0px;\n" +
                            "}\n" +
                            "</style>" +
                            "</head>" +
                            "<body>" +
                            "<img src='" + TextUtils.htmlEncode(staticResource.trim()) + "'/>" +
                            "</body>" +
                            "<html>";
                    loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    // A press opens clickThrough in an external viewer via ACTION_VIEW. Returning
                    // false lets the WebView still receive the touch.
                    setOnTouchListener(new OnTouchListener() {
                        public boolean onTouch(View view, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    if (androidClickThrough != null) {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(androidClickThrough));
                                        getContext().startActivity(i);
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                } else if (htmlResource != null) {
                    bannerListener.onBannerLoaded(this);
                    webViewSettings();
                    setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                    // Unlike the image URL, htmlResource is inserted unescaped, since it is markup
                    // to render, and webViewSettings has enabled JavaScript for it.
                    String html = "" +
                            "<html>" +
                            "<head>" +
                            "<style type=\"text/css\">\n" +
                            "html, body {\n" +
                            "width:100%;\n" +
                            "height: 100%;\n" +
                            "margin: 0px;\n" +
                            "padding: 0px;\n" +
                            "}\n" +
                            "</style>" +
                            "</head>" +
                            "<body>" +
                            htmlResource +
                            "</body>" +
                            "<html>";

                    loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                } else {
                    // The same code 8004 is reported both for a companion bundle with no usable
                    // source and for a null bundle.
                    bannerListener.onBannerError(this, 8004);
                }
            }
        } else {
            bannerListener.onBannerError(this, 8004);
        }
    }

    /**
     * Hides the view, turns off focus, scrollbars, overscroll and zoom, and enables JavaScript
     * while blocking file and content access. It then installs a client that reveals and resizes
     * the view when loading ends.
     */
    private void webViewSettings() {
        setFocusable(false);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
        // Stays GONE until onPageFinished sets it VISIBLE, so a partly loaded page is not shown.
        setVisibility(GONE);
        setBackgroundColor(Color.TRANSPARENT);
        // The initial scale is 96% of the companion width, or of 320 when no width is given; width
        // 300 gives 288. A width that is not a plain integer makes Integer.valueOf throw
        // NumberFormatException.
        if (interstitialAdBundle != null && companionAds != null && width != null && !width.trim().equals("")) {
            setInitialScale(AdConfig.getWebviewScale(getContext(), Integer.valueOf(width)));
        } else {
            setInitialScale(AdConfig.getWebviewScale(getContext(), 320));
        }

        WebSettings webSettings = getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // Lets page scripts call window.open without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                try {
                    handler.cancel();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Switches to a centered wrap-content size before making the view visible. Any
                // exception here is swallowed so that the default handling below still runs.
                try {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                    setLayoutParams(lp);
                    setVisibility(VISIBLE);
                } catch (Exception ignored) {
                }
                super.onPageFinished(view, url);
            }
        });
    }

    public void setListener(BannerListener listener) {
        this.bannerListener = listener;
    }

    public BannerListener getListener() {
        return bannerListener;
    }

    /**
     * Destroys the WebView first and then tells the listener, so the listener receives a view that
     * can no longer be used.
     */
    public void release() {
        destroy();
        bannerListener.onBannerCleared(this);
    }

    /**
     * Every error raised in this class uses errorCode 8004.
     */
    public interface BannerListener {
        void onBannerLoaded(FS_BannerView ad);

        void onBannerError(FS_BannerView ad, int errorCode);

        void onBannerCleared(FS_BannerView ad);
    }
}
