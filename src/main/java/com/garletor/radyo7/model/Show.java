/*
 * Read-only holder for one show: identifiers, titles, subtitles and descriptions with their _en
 * variants, a dj string, sort and related-podcast strings, image and page URLs, and a list of
 * ShowEpisode objects. Only episodes has a setter, so no other field can be changed through this
 * class's methods.
 */
package com.garletor.radyo7.model;

import java.util.List;

public class Show {

    private String id;
    private String categories;
    private String status;
    private String content_status;
    private String name;
    private String title;
    private String dj ;
    private String sub_title;
    private String description;
    private String sort_order ;
    private String related_podcasts ;
    /**
     * Explicit nulls, the same as the default for the uninitialised reference fields around them.
     */
    private String status_en = null ;
    private String title_en = null ;
    private String sub_title_en = null ;
    private String description_en = null ;
    private String sanitized_title;
    private String url_logo_square;
    private String url;
    private String url_background;
    /**
     * Stored and returned by reference, so an edit made through getEpisodes changes this show's
     * own list.
     */
    private List<ShowEpisode> episodes;

    /**
     * Leaves every field null.
     */
    public Show() {
    }

    public String getId() {
        return id;
    }

    public String getCategories() {
        return categories;
    }

    public String getStatus() {
        return status;
    }

    public String getContent_status() {
        return content_status;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDj() {
        return dj;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getDescription() {
        return description;
    }

    public String getSort_order() {
        return sort_order;
    }

    public String getRelated_podcasts() {
        return related_podcasts;
    }

    public String getStatus_en() {
        return status_en;
    }

    public String getTitle_en() {
        return title_en;
    }

    public String getSub_title_en() {
        return sub_title_en;
    }

    public String getDescription_en() {
        return description_en;
    }

    public String getSanitized_title() {
        return sanitized_title;
    }

    public String getUrl_logo_square() {
        return url_logo_square;
    }

    public String getUrl() {
        return url;
    }

    public List<ShowEpisode> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<ShowEpisode> episodes) {
        this.episodes = episodes;
    }

    public String getUrl_background() {
        return url_background;
    }
}
