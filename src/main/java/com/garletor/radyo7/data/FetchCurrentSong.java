/*
 * Fetches the track now playing for one station, or for every station when the id is all, and
 * attaches it to the matching station objects in Data. Call builds the per-station URL and retries
 * when no response arrives. When the result flag is true, it hands each track object to Response,
 * which turns it into a Track with 0 for missing ids and null for missing text. A track is applied
 * to Data.activeStation and to the first station in Data.stations whose id equals its station id.
 */
package com.garletor.radyo7.data;

import android.content.Context;

import com.garletor.radyo7.model.Track;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Data;
import com.garletor.radyo7.util.Event;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchCurrentSong {

    // Requests this instance has sent
    private int calls = 0;

    public FetchCurrentSong() {
    }

    /**
     * The calls counter is never reset, so every Call on this instance shares one retry budget,
     * whatever stationId is passed.
     */
    public void Call(Context context, String stationId) {
        try {

            // For stationId all, the URL ends in get_current_track/all.js and data is read as an
            // array. For any other id, such as 12, it ends in get_current_track/12.js and data is
            // read as a single object.
            String url = DBConfig.PRIMARY_ENDPOINT + DBConfig.CURRENT_SONG_ENDPOINT + stationId + ".js";

            JSONObject trackJson;
            CallService service = new CallService(context);
            // Call service
            JSONObject jsonObject = service.getService(null, "GET", url);

            // A null response sends the same request again, up to 10 requests in all, so the method
            // returns once some response arrives, the JSON fails to parse or the 10th request
            // goes unanswered.
            if(jsonObject == null){
                // No response: retry
                if(++calls < 10)
                    Call(context, stationId);
            }else if(jsonObject != null && jsonObject.has("result") && jsonObject.getBoolean("result"))
            {
                if(jsonObject.has("data") && Config.isNotNull(jsonObject.getString("data"))){

                    // If we retrieve everything
                    if(stationId.equals("all")){
                        // Records whether any track in the batch belonged to the active station.
                        Boolean activeStationFound = false;

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            trackJson = (JSONObject)jsonArray.get(i);
                            Track track = Response(trackJson);

                            if(track != null){

                                // The active station is checked separately from the list. The loop
                                // then stops at the first list entry with the same id, so later
                                // entries with a duplicate id keep their old track.
                                if (Data.activeStation != null && Data.activeStation.getId().equals(track.getStationId())) {
                                    activeStationFound = true;
                                    Data.activeStation.setNow_playing(track);
                                }
                                for (int j = 0; j < Data.stations.size(); j++) {

                                    if (Data.stations.get(j) != null && Data.stations.get(j).getId().equals(track.getStationId())) {
                                        Data.stations.get(j).setNow_playing(track);

                                        break;
                                    }
                                }
                            }
                        }

                        // The analytics event fires only when an active station exists and no
                        // track in the batch matched it. Its label uses the title that station
                        // already had, or Empty when it has none.
                        if(!activeStationFound && Data.activeStation != null){
                            Config.sendAnalyticsEvent(context, Event.cuepointReceived, "Station : " + Data.activeStation.getSanitizedTitle() + " - Track : " + (Data.activeStation.getNow_playing() != null ? Data.activeStation.getNow_playing().getTitle() : "Empty"), Event.playerRadio,false);
                        }

                    } else { // Else if we only want one station


                        // Applies the same matching as the batch branch but sends no analytics
                        // event.
                        trackJson = jsonObject.getJSONObject("data");
                        Track track = Response(trackJson);

                        if(track != null){
 
                            if(Data.activeStation != null && Data.activeStation.getId().equals(track.getStationId())) {
                                Data.activeStation.setNow_playing(track);
                            }
                            for (int i = 0; i < Data.stations.size(); i++) {
                                if(Data.stations.get(i) != null && Data.stations.get(i).getId().equals(track.getStationId())) {
                                    Data.stations.get(i).setNow_playing(track);
                                    break;
                                }
                            }
                        }

                    }




                }
            }
        }
        catch (JSONException e){
        }
    }

    /**
     * Returns null for a null input or on any JSONException. Otherwise every field is set: ids
     * default to the string 0, and text and image fields default to null when absent or rejected
     * by Config.isNotNull.
     */
    private Track Response(JSONObject response) {
        Track track = new Track();
        if(response == null)
            return null;

        try {

            // A missing station_id becomes 0, so such a track only matches a station whose id is
            // 0.
            track.setStationId(
                    response.has("station_id") && Config.isNotNull(response.getString("station_id")) ?
                            response.getString("station_id") : "0"
            );

            track.setTrackId(
                    response.has("id") && Config.isNotNull(response.getString("id")) ?
                            response.getString("id") : "0"
            );

            track.setTitle(
                    response.has("title") && Config.isNotNull(response.getString("title")) ?
                            response.getString("title") : null
            );

            track.setSubtitle(
                    response.has("sub_title") && Config.isNotNull(response.getString("sub_title")) ?
                            response.getString("sub_title") : null
            );

            track.setUrlBackground(
                    response.has("url_background") && Config.isNotNull(response.getString("url_background")) ?
                            response.getString("url_background") : null
            );

            track.setSongId(
                    response.has("song_id") && Config.isNotNull(response.getString("song_id")) ?
                            response.getString("song_id") : "0"
            );

            track.setSongTitle(
                    response.has("song_title") && Config.isNotNull(response.getString("song_title")) ?
                            response.getString("song_title") : null
            );

            track.setArtistId(
                    response.has("artist_id") && Config.isNotNull(response.getString("artist_id")) ?
                            response.getString("artist_id") : "0"
            );

            track.setArtistName(
                    response.has("artist_name") && Config.isNotNull(response.getString("artist_name")) ?
                            response.getString("artist_name") : null
            );

            track.setArtistUrlThumb(
                    response.has("artist_url_thumbnail") && Config.isNotNull(response.getString("artist_url_thumbnail")) ?
                            response.getString("artist_url_thumbnail") : null
            );


            track.setAlbumId(
                    response.has("album_id") && Config.isNotNull(response.getString("album_id")) ?
                            response.getString("album_id") : "0"
            );

            track.setAlbumName(
                    response.has("album_name") && Config.isNotNull(response.getString("album_name")) ?
                            response.getString("album_name") : null
            );

            track.setAlbumUrlThumb(
                    response.has("album_url_thumbnail") && Config.isNotNull(response.getString("album_url_thumbnail")) ?
                            response.getString("album_url_thumbnail") : null
            );

        } catch (JSONException e) {
            return null;
        }

        return track;
    }
}
