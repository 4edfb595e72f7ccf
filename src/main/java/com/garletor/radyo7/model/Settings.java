/*
 * Keeps a grid flag and a station sort string in memory and stores both as one JSON text in the
 * default SharedPreferences under Config.settings_file_name. SaveSettings writes the fields and
 * then reloads them through GetSettings. When GetSettings finds no stored text, it sets grid to
 * false and calls SaveSettings.
 */
package com.garletor.radyo7.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garletor.radyo7.util.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;

    private Boolean isGrid = false;
    private String sortStations = null;

    public Settings(Context context) {
        this.context = context;
    }

    public Boolean getIsGrid() {
        return isGrid;
    }

    public void setIsGrid(Boolean grid) {
        isGrid = grid;
    }

    public String getSortStations() {
        return sortStations;
    }

    public void setSortStations(String sortStations) {
        this.sortStations = sortStations;
    }

    public void SaveSettings(){

        if (preferences == null){
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Uses single quotes, which org.json's lenient parser accepts: grid true and sort "name"
        // give {'is_grid' :true, 'sort_stations' :'name' }.
        String settings = "{'is_grid' :"+ getIsGrid() + ", 'sort_stations' :'"+ getSortStations() + "' }";

        editor = preferences.edit();
        editor.putString(Config.settings_file_name, settings);
        editor.apply();

        // apply() updates the in-memory preferences at once, so this read sees the text just
        // written, and the first-run path in GetSettings stops after one round.
        GetSettings();
    }


    public void GetSettings(){
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String appSettings = preferences.getString(Config.settings_file_name, null);
        if (Config.isNotNull(appSettings)){
            try{
                JSONObject settings = new JSONObject(appSettings);
                // A missing key leaves the current field value unchanged.
                if (settings.has("is_grid")){
                    setIsGrid(settings.getBoolean("is_grid"));
                }
                if (settings.has("sort_stations")){
                    setSortStations(settings.getString("sort_stations"));
                }

            }catch (JSONException e){
            }
        }else {
            setIsGrid(false);
            SaveSettings();
        }

    }
}
