/*
 * Loads the station list and stores it, sorted, in Data.stations. Call keeps the Context in a
 * field, retries on a missing response and passes the data array to Response. Response converts
 * each element to a Station with Gson and records its index. The saved Context is what Response
 * later hands to Data.stationSort.
 */
package com.garletor.radyo7.data;

import android.content.Context;

import com.google.gson.Gson;
import com.garletor.radyo7.model.Station;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchStations {

    private JSONObject stationListObject;
    private Context context;
    // Requests this instance has sent
    private int calls = 0;


    public FetchStations() {
    }

    /**
     * The retry counter is never reset, so every Call on this instance draws on one budget of 10
     * requests.
     */
    public void Call(Context context) {
        try {
            this.context = context;
            String url = DBConfig.PRIMARY_ENDPOINT + DBConfig.STATION_LIST_ENDPOINT;
            CallService service = new CallService(context);
            // Call service
            stationListObject  = service.getService(null, "GET", url);

            // A null response sends the same request again, up to 10 requests in all, so the method
            // returns once some response arrives, the JSON fails to parse or the 10th request
            // goes unanswered.
            if(stationListObject == null){
                // No response: retry
                if(++calls < 10)
                    Call(context);
            }else if(stationListObject != null && stationListObject.has("result") && stationListObject.getBoolean("result"))
            {
                if(stationListObject.has("data") && Config.isNotNull(stationListObject.getString("data"))){
                    Response(stationListObject.getJSONArray("data"));
                }
            }
        }
        catch (JSONException e){
        }
    }


    private void Response(JSONArray stationList) {
        try {
            if(stationList == null || stationList.length() == 0) {
               return;
            } else {

                List<Station> stations = new ArrayList<>();

                for (int i = 0; i < stationList.length(); i++) {

                    JSONObject stationObject = (JSONObject)stationList.get(i);

                    if(stationObject != null){

                        Station station = new Gson().fromJson( stationObject.toString() , Station.class);

                        // Position keeps the element's index in the server array and is set before
                        // Data.stationSort runs.
                        station.setPosition(i);
                        stations.add(station);
                    }
                }

                if(stations.size() > 0){
                    // The new list replaces the old one only when it is non-empty, and is then
                    // passed through Data.stationSort. An empty result keeps the previous list and
                    // its order.
                    Data.stations = stations;
                    Data.stationSort(context);
                }
            }

        } catch (JSONException ignored) {
        } finally {
            // Runs on every exit from Response, including the early return.
            stationListObject = null;
        }
    }
}
