/*
 * Loads the list of shows and stores it in Data.shows. Call retries on a missing response and,
 * when the result flag is true, passes the data array to Response. Response converts each element
 * to a Show with Gson.
 */
package com.garletor.radyo7.data;

import android.content.Context;

import com.google.gson.Gson;
import com.garletor.radyo7.model.Show;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchShows {

    private JSONObject showListObject;
    private Context context;
    // Requests this instance has sent
    private int calls = 0;


    public FetchShows() {
    }

    /**
     * The calls counter lasts as long as the instance, so a later Call gets only the requests left
     * over.
     */
    public void Call(Context context) {
        try {
            this.context = context;
            String url = DBConfig.PRIMARY_ENDPOINT + DBConfig.SHOW_LIST_ENDPOINT;
            CallService service = new CallService(context);
            // Call service
            showListObject  = service.getService(null, "GET", url);

            // A null response sends the same request again, up to 10 requests in all, so the method
            // returns once some response arrives, the JSON fails to parse or the 10th request
            // goes unanswered.
            if(showListObject == null){
                // No response: retry
                if(++calls < 10)
                    Call(context);
            }else if(showListObject != null && showListObject.has("result") && showListObject.getBoolean("result"))
            {
                if(showListObject.has("data") && Config.isNotNull(showListObject.getString("data"))){
                    Response(showListObject.getJSONArray("data"));
                }
            }
        }
        catch (JSONException e){
        }
    }


    private void Response(JSONArray showList) {
        try {

            // A null or empty array leaves Data.shows untouched.
            if(showList == null || showList.length() == 0) {
               return;
            } else {

                List<Show> shows = new ArrayList<>();

                for (int i = 0; i < showList.length(); i++) {

                    JSONObject showObject = (JSONObject)showList.get(i);

                    if(showObject != null){
                        Show show = new Gson().fromJson(showObject.toString(), Show.class);

                        shows.add(show);
                    }
                }

                // Data.shows is replaced by a new list only when at least one show was converted;
                // otherwise the previous list stays in place.
                if(shows.size() > 0){
                    Data.shows = shows;
                }
            }

        } catch (JSONException e) {
        } finally {
            // Runs after every Response, including early returns and JSON errors, and releases the
            // raw response.
            showListObject = null;
        }
    }

}
