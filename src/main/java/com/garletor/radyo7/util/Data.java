/*
 * Keeps the fetched content and the current selections in static fields, plus a Settings object
 * loaded on first use. saveStationOrder writes a station list's order into settings as JSON text;
 * stationSort reads that text back, reorders the shared stations list in place, renumbers
 * positions and saves the result again.
 */
package com.garletor.radyo7.util;

import android.content.Context;

import com.garletor.radyo7.model.AppDetail;
import com.garletor.radyo7.model.Settings;
import com.garletor.radyo7.model.Show;
import com.garletor.radyo7.model.ShowEpisode;
import com.garletor.radyo7.model.Station;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data {
    private static Settings settings;
    public static AppDetail appDetail;
    public static List<Station> stations;
    public static List<Show> shows;
    public static List<Station> stationSorts = new ArrayList<>();
    public static Station activeStation;
    public static Show activeShow;
    public static ShowEpisode activeEpisode;

    /**
     * Built and loaded once; later calls return the same object and ignore their context.
     */
    public static Settings getSettings(Context context) {
        if (settings == null) {
            settings = new Settings(context);
            settings.GetSettings();
        }
        return settings;
    }

    /**
     * Each entry stores the list index and the station id, both as strings: stations with ids 5
     * and 9 become [{"position":"0","station_id":"5"},{"position":"1","station_id":"9"}]. A
     * JSONException leaves settings unchanged.
     */
    public static void saveStationOrder(Context context, List<Station> result) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < result.size(); i++) {
                JSONObject jObjectList = new JSONObject();
                jObjectList.put("position", String.valueOf(i));
                jObjectList.put("station_id", String.valueOf(result.get(i).getId()));

                jsonArray.put(jObjectList);
            }

            getSettings(context).setSortStations(jsonArray.toString());
            getSettings(context).SaveSettings();
        } catch (JSONException e) {

        }
    }

    /**
     * Does nothing when the stored order fails isNotNull; otherwise stations must already be
     * loaded, since its contents are copied. Only the list is copied, so order and position
     * changes land on the shared Station objects.
     */
    public static void stationSort(Context context) {
        List<Station> items = new ArrayList<>();
        String settings_sort_stations = getSettings(context).getSortStations();

        if (Config.isNotNull(settings_sort_stations)) {
            ArrayList<JSONObject> jsones = new ArrayList<JSONObject>();
            items.clear();
            items.addAll(stations);

            try {
                if (settings_sort_stations != null) {
                    JSONArray jsonArray = new JSONArray(settings_sort_stations);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            jsones.add(jsonArray.getJSONObject(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    Collections.sort(jsones, new Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject jsonObjectA, JSONObject jsonObjectB) {
                            int compare = 0;
                            try {
                                // An entry whose position cannot be read compares as equal to the
                                // other.
                                Integer keyA = Integer.parseInt(jsonObjectA.getString("position"));
                                Integer keyB = Integer.parseInt(jsonObjectB.getString("position"));
                                compare = keyA.compareTo(keyB);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return compare;
                        }
                    });

                    int new_position = -1;

                    // A station's order becomes the entry's index in the stored array, not its
                    // position value, and stored ids are trimmed before matching. Stations absent
                    // from the stored text keep whatever order they had.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jObjectList = (JSONObject) jsonArray.get(i);

                        for (int g = 0; g < items.size(); g++) {

                            if (Config.ltrim(Config.rtrim(jObjectList.getString("station_id"))).equals(String.valueOf(items.get(g).getId()))) {
                                new_position += 1;
                                items.get(g).setOrder(i);

                                items.get(g).setPosition(new_position);

                            }
                        }
                    }

                    // Collections.sort is stable, so stations with equal order keep their current
                    // relative sequence.
                    Collections.sort(items, new Comparator<Station>() {
                        @Override
                        public int compare(Station object1, Station object2) {
                            int order1 = object1.getOrder();
                            int order2 = object2.getOrder();
                            return Integer.valueOf(order1).compareTo(order2);
                        }
                    });

                    // Positions are renumbered 0 to n-1 in sorted order, replacing the values set
                    // during matching; activeStation is updated too in case it is a separate
                    // object with the same id.
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setPosition(i);

                        if (Data.activeStation != null && Data.activeStation.getId().equals(items.get(i).getId())) {
                            Data.activeStation.setPosition(i);
                        }
                    }

                    // Refilling rather than replacing the list keeps every holder of this list
                    // object in step.
                    stations.clear();
                    stations.addAll(items);

                    // Saving again normalizes the stored text: with stored ids 9 then 5 and
                    // stations 5, 9, the list becomes 9, 5 and is written back as positions 0 and
                    // 1.
                    Data.saveStationOrder(context, stations);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
