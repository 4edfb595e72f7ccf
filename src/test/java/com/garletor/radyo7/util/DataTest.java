package com.garletor.radyo7.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garletor.radyo7.model.Station;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    static Station station(String id) {
        return new Gson().fromJson("{\"id\": \"" + id + "\"}", Station.class);
    }

    @Test
    public void stationSortPlacesStationsMissingFromTheSavedOrderByTheirOwnOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // as the API lists them: 2 and 4 are new since the order was saved, 9 is gone
        Data.stations = new ArrayList<>();
        for (String id : new String[]{"1", "2", "3", "4"}) {
            Data.stations.add(station(id));
        }
        Data.activeStation = station("1");
        Data.getSettings(context).setSortStations(
                "[{\"position\":\"0\",\"station_id\":\"3\"},{\"position\":\"1\",\"station_id\":\"9\"},{\"position\":\"2\",\"station_id\":\" 1 \"}]");

        Data.stationSort(context);

        // saved ones take their index in the saved order (3: 0, 1: 2), new ones keep order 0;
        // the sort is stable, so equal orders keep the API's order
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < Data.stations.size(); i++) {
            ids.append(Data.stations.get(i).getId());
            assertEquals(i, Data.stations.get(i).getPosition());
        }
        assertEquals("2341", ids.toString());
        assertEquals(3, Data.activeStation.getPosition());
        JSONArray saved = new JSONArray(Data.getSettings(context).getSortStations());
        assertEquals(4, saved.length());
        assertEquals("2", saved.getJSONObject(0).getString("station_id"));
        assertEquals("1", saved.getJSONObject(3).getString("station_id"));
    }

    @Test
    public void loadResizeWithoutAContextOrAViewLoadsNothing() {
        // as a player fragment calls it once its activity or its view is gone
        Config.loadImage.loadResize(null, "https://localhost/a.png", null, 0, 100, 100);
        Config.loadImage.loadResize(RuntimeEnvironment.getApplication(), "https://localhost/a.png", null, 0, 100, 100);
    }
}
