/*
 * Bridges OkHttp's cookie storage to the WebView CookieManager, so HTTP requests and web pages
 * read and write one shared cookie store. Cookies received in responses are written under the
 * response URL, and the cookies stored for a URL are parsed back into a list for each outgoing
 * request.
 */
package com.garletor.radyo7.data;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 *  自定义的Cookie管理器，使用了系统的WebView的CookieManager来获取网页cookie
 */

public class CookieHandler implements CookieJar {
    private CookieManager webviewCookieManager = CookieManager.getInstance();

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        String urlString = url.toString();
        for (Cookie cookie : cookies) {
            webviewCookieManager.setCookie(urlString, cookie.toString());// 保存Coookie到WebView
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String urlString = url.toString();
        String cookiesString = webviewCookieManager.getCookie(urlString);
        // A null or empty cookie string yields an empty list, and the request then goes out
        // without cookies.
        if (cookiesString != null && !cookiesString.isEmpty()) {
            //可能会有多个cookie,拆分
            String[] cookieHeaders = cookiesString.split(";");
            List<Cookie> cookies = new ArrayList<>(cookieHeaders.length);
            for (String header : cookieHeaders) {
                Cookie cookie = Cookie.parse(url, header);
                if (cookie != null)
                    cookies.add(cookie);
            }
            return cookies;
        }
        return Collections.emptyList();
    }
}
