/*
 * Fetches JSON synchronously via CallService.getService and passes any non-null result to
 * setCuePoint; a JSONException is swallowed.
 */
package com.cydarex.player.connection;

import android.content.Context;

import com.cydarex.player.data.setCuePoint;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchTracks {

    public void Call(Context context, String url){
        try {
            JSONObject jsonObject = new CallService(context).getService(null, "GET", url);
            if (jsonObject!=null){
                new setCuePoint(context,jsonObject);
            }
        } catch (JSONException e) {
        }
    }
}
