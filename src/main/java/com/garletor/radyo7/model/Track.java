/*
 * Holds one now-playing track: station, track and display fields with getters and setters, plus
 * song, artist and album fields that have setters but no getters in this class. Gson fills fields
 * by name, so the same type serves both a standalone track and a station's now_playing.
 */
package com.garletor.radyo7.model;

/**
 * The track now playing on a station. The field names are the API's keys, so Gson can fill it
 * as a station's now_playing too.
 */
public class Track {
    /**
     * Each field name is matched to a JSON key by Gson; renaming one stops Gson filling it unless
     * a serialized name is added.
     */
    private String station_id;
    private String id;
    private String title;
    private String sub_title;
    private String url_background;
    private String song_id;
    private String song_title;
    private String artist_id;
    private String artist_name;
    private String artist_url_thumbnail;
    private String album_id;
    private String album_name;
    private String album_url_thumbnail;

    public Track() {
    }

    public String getStationId() {
        return station_id;
    }

    public void setStationId(String station_id) {
        this.station_id = station_id;
    }

    /**
     * The JSON key is id, while callers see it as the track id through these accessors.
     */
    public String getTrackId() {
        return id;
    }

    public void setTrackId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return sub_title;
    }

    public void setSubtitle(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getUrlBackground() {
        return url_background;
    }

    public void setUrlBackground(String url_background) {
        this.url_background = url_background;
    }

    /**
     * The song, artist and album fields from here down can only be written in this class; Gson
     * still sets them straight from the matching JSON keys.
     */
    public void setSongId(String song_id) {
        this.song_id = song_id;
    }

    public void setSongTitle(String song_title) {
        this.song_title = song_title;
    }

    public void setArtistId(String artist_id) {
        this.artist_id = artist_id;
    }

    public void setArtistName(String artist_name) {
        this.artist_name = artist_name;
    }

    public void setArtistUrlThumb(String artist_url_thumbnail) {
        this.artist_url_thumbnail = artist_url_thumbnail;
    }

    public void setAlbumId(String album_id) {
        this.album_id = album_id;
    }

    public void setAlbumName(String album_name) {
        this.album_name = album_name;
    }

    public void setAlbumUrlThumb(String album_url_thumbnail) {
        this.album_url_thumbnail = album_url_thumbnail;
    }
}
