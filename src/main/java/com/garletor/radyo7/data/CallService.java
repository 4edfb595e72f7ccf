package com.garletor.radyo7.data;

import android.content.Context;

import com.cydarex.player.connection.Connection;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Synchronous calls through DBConfig's client, so they must run off the main thread. The request
 * is the library's (Connection.buildRequest): GET sends the params as query parameters and POST
 * sends them as a form body.
 */
public class CallService {
    private Context context;

    public CallService(Context context) {
        this.context = context;
    }

    /**
     * Returns the response body as JSON, or null when no response came back. A body that is not a
     * JSON object throws.
     */
    public JSONObject getService(JSONObject params, String method, String url) throws JSONException {
        try (Response response = execute(params, method, url)) {
            return new JSONObject(response.body().string());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * True on a 2xx response; false on any other status or when no response came back.
     */
    public Boolean getServiceBool(JSONObject params, String method, String url) throws JSONException {
        try (Response response = execute(params, method, url)) {
            return response.isSuccessful();
        } catch (IOException e) {
            return false;
        }
    }

    private Response execute(JSONObject params, String method, String url) throws IOException {
        return DBConfig.getClient(context).newCall(Connection.buildRequest(method, url, params)).execute();
    }
}
