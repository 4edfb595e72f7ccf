package com.garletor.radyo7.model;

/**
 * One stream of a station, filled by Gson.
 */
public class Stream {
    private String url;

    public Stream() {
    }

    public String getUrl() {
        return url;
    }
}
