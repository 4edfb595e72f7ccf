/*
 * Holds one episode of a show: mostly text fields read through getters, plus a settable int
 * position. Two getters derive their values rather than return a field: getDuration turns the
 * duration text into an int, and getReleaseDate picks updated_at or else created_at and reformats
 * it for display.
 */
package com.garletor.radyo7.model;

import com.garletor.radyo7.util.Config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShowEpisode {
    private String id ;
    private String sort_order ;
    private String show_id ;
    private String storytellers = null ;
    private String composers;
    private String authors;
    private String status;
    private String title;
    private String sub_title;
    private String description;
    /**
     * Stored as text, and getDuration converts it.
     */
    private String duration;
    private String duration_en;
    private String preview_start_time;
    private String preview_end_time;
    private String is_premium;
    private String is_show_voice_settings;
    private String status_en;
    private String title_en;
    private String sub_title_en;
    private String description_en;
    private String file;
    private String filename;
    private String updated_at ;
    private String created_at ;
    private String url_background ;
    /**
     * The only field with a setter, and as an int it starts at 0 rather than null.
     */
    private int position;



    public ShowEpisode() {
    }

    public String getId() {
        return id;
    }

    public String getSort_order() {
        return sort_order;
    }

    public String getShow_id() {
        return show_id;
    }

    public String getStorytellers() {
        return storytellers;
    }

    public String getComposers() {
        return composers;
    }

    public String getAuthors() {
        return authors;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns 0 both when Config.isNotNull rejects the text and when parsing fails. For example,
     * "90" gives 90, while "1:30" throws NumberFormatException and gives 0.
     */
    public int getDuration() {
        if (Config.isNotNull(duration)) {

            try{
                return Integer.parseInt(duration);
            }catch (Exception e){
                return 0;
            }
        }
        return 0;
    }

    public String getDuration_en() {
        return duration_en;
    }

    public String getPreview_start_time() {
        return preview_start_time;
    }

    public String getPreview_end_time() {
        return preview_end_time;
    }

    public String getIs_premium() {
        return is_premium;
    }

    public String getIs_show_voice_settings() {
        return is_show_voice_settings;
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

    public String getFile() {
        return file;
    }

    public String getFilename() {
        return filename;
    }

    public String getReleaseDate(){
        // Starts empty, so when both timestamps fail Config.isNotNull the parse below fails and
        // the method returns an empty string.
        String dateTime = "";

        // updated_at wins over created_at whenever both pass the check.
        if (Config.isNotNull(updated_at)){
            dateTime = updated_at;
        }else if (Config.isNotNull(created_at)){
            dateTime = created_at;
        }

        // Expects the pattern yyyy-MM-dd HH:mm:ss, and the result below is reformatted as
        // dd.MM.yyyy, which drops the time. Each call builds its own formatter, so no
        // SimpleDateFormat, a class that is not thread-safe, is shared.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = null;
        try {
            date = sdf.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date != null){
            String strDate = new SimpleDateFormat("dd.MM.yyyy").format(date);
            if (Config.isNotNull(strDate)){
                return strDate;
            }
        }

        // Fall back to the date part before the first space
        String[] subStr;
        String delimiter = " ";
        // Text that does not match the pattern, such as "abc def", gives "abc", and a value with
        // no space comes back whole.
        subStr = dateTime.split(delimiter);

        if (subStr.length>0){
            return subStr[0];
        }

        return dateTime;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getUrl_background() {
        return url_background;
    }

}
