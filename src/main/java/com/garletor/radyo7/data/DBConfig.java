/*
 * Holds the API base URL and the endpoint names that callers join to build request URLs, plus a
 * lazily built shared OkHttpClient. getClient creates the client on first use with a persistent
 * cookie jar, a disk cache and TLS settings, and later calls return that same instance. The cookie
 * persistor therefore keeps the Context passed on the first call.
 */
package com.garletor.radyo7.data;

import android.content.Context;
import android.os.Environment;

import com.garletor.radyo7.data.persistentCookie.PersistentCookieJar;
import com.garletor.radyo7.data.persistentCookie.cache.SetCookieCache;
import com.garletor.radyo7.data.persistentCookie.persistence.SharedPrefsCookiePersistor;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

public class DBConfig {

    public static String dev_mode = "0";
    /**
     * Read from the radyo7.endpoint system property, falling back to the built-in URL when it is
     * unset. The trailing slash lets endpoint names be appended directly.
     */
    public static String PRIMARY_ENDPOINT = System.getProperty("radyo7.endpoint", "https://api.streamhub.example/app/");
    public static String APP_DETAILS_ENDPOINT = "get_app_details.js";
    public static String STATION_LIST_ENDPOINT = "get_station_list.js";
    public static String CURRENT_SONG_ENDPOINT = "get_current_track/";
    public static String SHOW_LIST_ENDPOINT = "get_show_list.js";
    public static String SHOW_EPISODE_LIST_ENDPOINT = "get_show_episodes/";

    public static String memberCookieDomain = "streamhub.example";
    public static Boolean hasHttpsService = false;
    public static OkHttpClient httpclient;


    private static OkHttpClient okHttpClient = null;

    public static OkHttpClient getClient(Context context) {
        if (okHttpClient == null) {

            //cookie configuration
            PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
            //connection configuration
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .allEnabledTlsVersions()
                    .allEnabledCipherSuites()
                    .build();

            // 10 * 1024 * 1024 gives 10,485,760 bytes of disk cache, placed at the tmp entry that
            // getDirectory returns.
            okHttpClient = new OkHttpClient.Builder()
                    .cache(new Cache(DBConfig.getDirectory(), 10 * 1024 * 1024))
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .retryOnConnectionFailure(true)
                    .connectionSpecs(Collections.singletonList(spec))
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .cookieJar(cookieJar)
                    .build();

        }

        return okHttpClient;
    }


    public static File getDirectory() {
        // Creates the UCC folder under the system data directory if it is missing. The returned
        // tmp entry inside it is only named here, not created.
        File f = new File(Environment.getDataDirectory().getPath() + File.separator + "UCC" + File.separator);
        f.mkdirs();
        f = new File(f, "tmp");

        return f;
    }


}
