package com.cydarex.player.connection;

import android.content.Context;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request on CConfig.getClient: the method and URL given, with params sent as query
 * parameters for GET and as a form body otherwise. The asynchronous methods enqueue it and hand
 * the callback the response, which the callback reads and closes; the synchronous ones execute it
 * on the calling thread.
 */
public class Connection {
    public JSONObject params;
    private String method;
    private String url;
    private Callback callback;
    private OkHttpClient client;
    private Call call;

    public Connection(Context context, String method, String url, Callback callback) {
        this.method = method;
        this.url = url;
        this.callback = callback;
        this.client = CConfig.getClient(context);
    }

    private Call newCall() {
        call = client.newCall(buildRequest(method, url, params));
        return call;
    }

    /**
     * The request for a method and URL, with params as query parameters for GET and as a form body
     * otherwise; the app's data.CallService builds its requests here too.
     */
    public static Request buildRequest(String method, String url, JSONObject params) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (method.equalsIgnoreCase("GET")) {
                    urlBuilder.addQueryParameter(key, params.optString(key));
                } else {
                    formBuilder.add(key, params.optString(key));
                }
            }
        }
        return new Request.Builder()
                .url(urlBuilder.build())
                .method(method.toUpperCase(), method.equalsIgnoreCase("GET") ? null : formBuilder.build())
                .build();
    }

    public void getConnectionMethod() {
        newCall().enqueue(callback);
    }

    public void getXMLDownload() {
        newCall().enqueue(callback);
    }

    public void getXMLInputStream() {
        newCall().enqueue(callback);
    }

    public void getBool() {
        newCall().enqueue(callback);
    }

    /**
     * Returns the body of a successful response as a JSONObject, or null on any failure.
     */
    public JSONObject getConnectionMethodObject() {
        try (Response response = newCall().execute()) {
            if (response.isSuccessful() && response.body() != null) {
                return new JSONObject(response.body().string());
            }
        } catch (IOException | JSONException e) {
        }
        return null;
    }

    /**
     * True only when the request gets a 2xx response.
     */
    public Boolean getConnectionMethodBoolean() {
        try (Response response = newCall().execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Cancels the request in flight, if any. The connection can be used again afterwards.
     */
    public void closeConnection() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }
}
