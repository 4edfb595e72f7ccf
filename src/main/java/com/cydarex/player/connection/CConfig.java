/*
 * Static HTTP helpers: builds an OkHttpClient whose TLS setup depends on whether Config.serviceURL
 * is https, plus whitespace trimming and URL-encoding helpers. The static fields are shared by all
 * callers.
 */
package com.cydarex.player.connection;

import android.content.Context;

import com.cydarex.player.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

public class CConfig {
    public static String not_connected = "Internet Connection Failed";
    public static Boolean closedConnection=true;
    public static OkHttpClient httpclient;
    /**
     * Builds a new client on each call and does not store it in httpclient.
     */
    public static OkHttpClient getClient(Context context){

        OkHttpClient.Builder builder=null;
        // The choice follows Config.serviceURL, not the URL later requested; only the https case
        // limits connections to one MODERN_TLS spec with every enabled TLS version and cipher
        // suite.
        if (Config.serviceURL.contains("https://")){
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).allEnabledTlsVersions()
                    .allEnabledCipherSuites()
                    .build();
            builder= new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec))
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .retryOnConnectionFailure(true)
                    .connectionSpecs(Collections.singletonList(spec))
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS);
        }else {
            builder=new OkHttpClient.Builder()
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .retryOnConnectionFailure(true)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS);
        }

        return builder
                .build();
    }
    public static String rtrim(String s) {
        if (s != null) {
            // Example: "ab  " has length 4, so i starts at 3, stops at 1 and returns "ab"; an
            // all-whitespace string ends at i = -1 and returns "".
            int i = s.length() - 1;
            while (i >= 0 && Character.isWhitespace(s.charAt(i))) {
                i--;
            }
            return s.substring(0, i + 1);
        }
        return "";
    }

    public static String ltrim(String s) {
        if (s != null) {
            int i = 0;
            // Each skipped whitespace character is also printed to standard output.
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                System.out.println("s.charAt(i)  " + s.charAt(i));
                i++;
            }
            return s.substring(i);
        }
        return "";
    }
    /**
     * Null input returns "", while an encoding failure returns null; "a b&c" encodes to "a+b%26c".
     */
    public static String convertToUTF8(String str){
        if (str!=null){
            try {
                return URLEncoder.encode(str,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
        return "";
    }
}
