/*
 * Shows a web page whose URL and display name arrive as intent extras. All setup happens in
 * initView, which onResume calls, so each resume re-reads the extras, logs an analytics event,
 * reconfigures the WebView and loads the URL again.
 */
package com.garletor.radyo7.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.garletor.radyo7.R;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Event;

public class WebViewActivity extends BaseActivity {

    @Override
    protected int setActivityIdentifier() {
        return R.layout.activity_webview;
    }

    private String url, name;
    @BindView(R.id.webview)
    WebView webView;

    private void initView() {
        // Both extras fall back to null when the intent carries no bundle or the key is absent.
        url = getIntent().getExtras() != null ? getIntent().getExtras().getString("url",null) : null;
        name = getIntent().getExtras() != null ? getIntent().getExtras().getString("name",null) : null;
        // The event name is Event.webview followed by the page name, or by " - " when no name was
        // passed.
        Config.sendAnalyticsEvent(this,Event.webview+(Config.isNotNull(name) ? name : " - "),null,null,true);
        if (!Config.isNotNull(url))
            finish();
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        // This second call replaces the first, leaving plugins set to on demand.
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // File URLs are denied access to other file URLs and to any origin on API 16 and later,
        // where these setters exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSetting.setAllowUniversalAccessFromFileURLs(false);
            webSetting.setAllowFileAccessFromFileURLs(false);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // Resource load errors get no handling here.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
        });
        webView.setClickable(true);
        webView.loadUrl(url);
        matchParent();
    }

    /**
     * Stretches the WebView to fill its parent using RelativeLayout parameters.
     */
    private void matchParent() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        initView();
    }
}
