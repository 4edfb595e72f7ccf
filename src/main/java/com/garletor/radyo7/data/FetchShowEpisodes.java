/*
 * Loads the episode list for one show and attaches it to that show in Data.shows and to
 * Data.activeShow. Call returns without sending a request when no show list is loaded yet or the
 * show id is rejected. It retries on a missing response and passes the data array to Response.
 * Response converts each element with Gson and numbers it by its index.
 */
package com.garletor.radyo7.data;

import android.content.Context;

import com.google.gson.Gson;
import com.garletor.radyo7.model.ShowEpisode;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchShowEpisodes {

    private JSONObject episodeListObject;
    private Context context;
    // Requests this instance has sent
    private int calls = 0;


    public FetchShowEpisodes() {
    }

    /**
     * The calls counter is never reset, so retries are counted across every showId requested
     * through this instance.
     */
    public void Call(Context context, String showId) {
        try {

            if(Data.shows == null || !Config.isNotNull(showId)){
                return;
            }

            this.context = context;
            String url = DBConfig.PRIMARY_ENDPOINT + DBConfig.SHOW_EPISODE_LIST_ENDPOINT + showId + ".js";
            CallService service = new CallService(context);
            // Call service
            episodeListObject  = service.getService(null, "GET", url);

            // A null response sends the same request again, up to 10 requests in all, so the method
            // returns once some response arrives, the JSON fails to parse or the 10th request
            // goes unanswered.
            if(episodeListObject == null){
                // No response: retry
                if(++calls < 10)
                    Call(context, showId);
            }else if(episodeListObject != null && episodeListObject.has("result") && episodeListObject.getBoolean("result"))
            {
                if(episodeListObject.has("data") && Config.isNotNull(episodeListObject.getString("data"))){
                    Response(episodeListObject.getJSONArray("data"), showId);
                }
            }
        }
        catch (JSONException e){
        }
    }


    private void Response(JSONArray episodeList, String showId) {
        try {

            if(episodeList == null || episodeList.length() == 0) {
               return;
            } else {

                List<ShowEpisode> showEpisodeList = new ArrayList<>();

                for (int i = 0; i < episodeList.length(); i++) {

                    JSONObject episodeObject = (JSONObject)episodeList.get(i);

                    if(episodeObject != null){
                        ShowEpisode showEpisode = new Gson().fromJson(episodeObject.toString(), ShowEpisode.class);

                        // Position records the element's index in the server array, starting at 0.
                        showEpisode.setPosition(i);
                        showEpisodeList.add(showEpisode);
                    }
                }

                if(showEpisodeList.size() > 0){

                    // Only the first show with a matching id receives the list, and only when the
                    // list is non-empty.
                    for (int i = 0; i < Data.shows.size(); i++) {
                        if(Data.shows.get(i) != null && Config.isNotNull(Data.shows.get(i).getId()) && Data.shows.get(i).getId().equals(showId)){
                            Data.shows.get(i).setEpisodes(showEpisodeList);
                            break;
                        }
                    }
                }

                // The active show is updated outside the non-empty check, so it receives the list
                // even when no episode was converted.
                if(Data.activeShow != null && Config.isNotNull(Data.activeShow.getId()) && Data.activeShow.getId().equals(showId)){
                    Data.activeShow.setEpisodes(showEpisodeList);
                }
            }

        } catch (JSONException e) {
        } finally {
            // Clears the raw response whether parsing succeeded or not, so the instance does not
            // keep it after Response.
            episodeListObject = null;
        }
    }

}
