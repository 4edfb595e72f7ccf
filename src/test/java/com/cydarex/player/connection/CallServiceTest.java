/*
 * Exercises CallService against the server from Host.standIn(): a synchronous JSON fetch with
 * params sent as a query string, an asynchronous fetch through an OkHttp Callback, a boolean
 * status check, and one instance reused for several calls. setUp sets Config.serviceURL to the
 * server before any call is made.
 */
package com.cydarex.player.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydarex.player.Config;
import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.stubs.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // baseUrl() includes the /app/ prefix seen in the recorded request paths.
        server = Host.standIn();
        // CConfig.getClient picks its TLS setup from the library's service URL
        Config.serviceURL = server.root();
    }

    @Test
    public void fetchesJsonWithTheParamsAsQuery() throws Exception {
        JSONObject params = new JSONObject().put("lang", "tr");
        // With GET, the params object becomes the query string, recorded as ?lang=tr.
        JSONObject json = new CallService(context).getService(params, "GET", server.baseUrl() + "get_station_list.js");

        assertEquals(true, json.getBoolean("result"));
        assertEquals("Radyo 7", json.getJSONArray("data").getJSONObject(0).getString("title"));
        assertTrue(server.requests().contains("/app/get_station_list.js?lang=tr"));
    }

    @Test
    public void handsTheCallbackTheResponse() throws Exception {
        CompletableFuture<String> body = new CompletableFuture<>();
        // Null params send no query; the response reaches the callback on an OkHttp thread, so the
        // future carries the body back to the test thread.
        new CallService(context).getService(null, "GET", server.baseUrl() + "get_current_track/2.js", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                body.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                body.complete(response.body().string());
            }
        });

        // Waits at most 30 s; a failure passed to onFailure is rethrown here as an
        // ExecutionException.
        JSONObject json = new JSONObject(body.get(30, TimeUnit.SECONDS));
        assertEquals("Uzun İnce Bir Yol", json.getJSONObject("data").getString("title"));
    }

    @Test
    public void boolIsTrueOnlyOnA2xx() throws Exception {
        assertEquals(true, new CallService(context).getServiceBool(server.baseUrl() + "get_show_list.js"));
        // A missing page gives a non-2xx status and so false, not an exception.
        assertEquals(false, new CallService(context).getServiceBool(server.root() + "/no/such/page"));
    }

    @Test
    public void aSecondCallOnOneInstanceAsksItsOwnUrl() throws Exception {
        CallService service = new CallService(context);
        service.getService(null, "GET", server.baseUrl() + "get_station_list.js");
        // The second result must come from the second URL, not repeat the first call's.
        JSONObject json = service.getService(null, "GET", server.baseUrl() + "get_current_track/2.js");
        assertEquals("Uzun İnce Bir Yol", json.getJSONObject("data").getString("title"));
        assertEquals(false, service.getServiceBool(server.root() + "/no/such/page"));
    }
}
