package com.garletor.radyo7.model;

import java.util.List;

/**
 * A station record, filled by Gson from the station list; the field names are the API's keys.
 * Order and position are set by the app, not by the server.
 */
public class Station {
    private String id;
    private String title;
    private String sub_title;
    private String description;
    private String url_logo_square;
    private String url;
    private String vast;
    private List<Stream> streams;
    private List<String> related_stations;
    private Track now_playing;
    private int order;
    private int position;

    public Station() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return sub_title;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return url_logo_square;
    }

    public String getUrl() {
        return url;
    }

    public String getVast() {
        return vast;
    }

    /**
     * The title in lower case with every run of other characters than a-z and 0-9 turned into
     * "-", e.g. "Radyo 7 Pop" gives "radyo-7-pop".
     */
    public String getSanitizedTitle() {
        return title == null ? null : title.trim().toLowerCase().replaceAll("[^a-z0-9]+", "-");
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public List<String> getRelatedStations() {
        return related_stations;
    }

    public Track getNow_playing() {
        return now_playing;
    }

    public void setNow_playing(Track now_playing) {
        this.now_playing = now_playing;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
