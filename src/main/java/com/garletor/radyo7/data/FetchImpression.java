/*
 * Sends one GET to the given URL through CallService, ignoring the result, with no retry and
 * swallowing JSON errors.
 */
package com.garletor.radyo7.data;

import android.content.Context;

import org.json.JSONException;

public class FetchImpression {
    public FetchImpression() {
    }

    public void Call(Context context, String url) {
        try {
            CallService service = new CallService(context);
            service.getServiceBool(null, "GET", url);
        }
        catch (JSONException e){
        }
    }

}
