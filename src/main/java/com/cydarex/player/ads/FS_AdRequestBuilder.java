/*
 * Gathers a host and query parameters through setters, then build() turns them into a URL string;
 * build() works on a copy, so it can be called again after more parameters are added, and each
 * call reads the location anew.
 */
package com.cydarex.player.ads;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.cydarex.player.connection.CConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the URL of an on-demand VAST ad request: the host, then the query parameters in the order
 * they were added, each URL-encoded.
 */
public class FS_AdRequestBuilder {
    /**
     * Parameter names and their fixed values, e.g. addQueryParameter(TYPE, TYPE_VALUE_PREROLL)
     * yields "type=preroll" in the query.
     */
    public static final String STATION_ID = "stid";
    public static final String STATION_NAME = "stn";
    public static final String TYPE = "type";
    public static final String TYPE_VALUE_PREROLL = "preroll";
    public static final String ASSET_TYPE = "asset-type";
    public static final String ASSET_TYPE_VALUE_AUDIO = "audio";
    public static final String RENDERING_FORMAT = "fmt";
    public static final String RENDERING_FORMAT_VALUE_VAST = "vast";
    public static final String BANNERS = "banners";

    private Context context;
    private String host;
    private boolean locationTracking = false;
    /**
     * Insertion-ordered; adding an existing name replaces its value but keeps its first position.
     */
    private final Map<String, String> queryParameters = new LinkedHashMap<>();

    public FS_AdRequestBuilder(Context context) {
        this.context = context;
    }

    /**
     * When enabled, build() adds the device's last known location as "lat" and "long", if there
     * is one and the app may read it.
     */
    public void enableLocationTracking(boolean enabled) {
        this.locationTracking = enabled;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void addQueryParameter(String name, String value) {
        queryParameters.put(name, value);
    }

    public String build() {
        // The location keys go into this copy only, so they never linger in queryParameters
        // between builds.
        Map<String, String> parameters = new LinkedHashMap<>(queryParameters);
        if (locationTracking) {
            // Any exception, such as a SecurityException when location permission is missing, just
            // leaves the location out.
            try {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (location != null) {
                    parameters.put("lat", String.valueOf(location.getLatitude()));
                    parameters.put("long", String.valueOf(location.getLongitude()));
                }
            } catch (Exception ignored) {
            }
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // The separator goes only between pairs: stid=5 then type=preroll gives
            // "stid=5&type=preroll", and with no parameters the result ends in a bare "?".
            if (query.length() > 0) {
                query.append("&");
            }
            query.append(CConfig.convertToUTF8(parameter.getKey())).append("=").append(CConfig.convertToUTF8(parameter.getValue()));
        }
        return host + "?" + query;
    }
}
