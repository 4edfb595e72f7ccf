/*
 * Wraps an OkHttp client limited to HTTP/1.1 and opens a RealServerSentEvent connection on it for
 * each request.
 */
package com.cydarex.player.okSse;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;

public class OkSse {

    private final OkHttpClient client;

    public OkSse() {
        // A read timeout of zero means no timeout, so an idle event stream is not cut off.
        this(new OkHttpClient.Builder().readTimeout(0, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build());
    }

    public OkSse(OkHttpClient client) {
        // newBuilder leaves the passed client unchanged while the built copy is forced onto
        // HTTP/1.1.
        this.client = client.newBuilder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .build();
    }

    public OkHttpClient getClient() {
        return client;
    }

    public ServerSentEvent newServerSentEvent(Request request, ServerSentEvent.Listener listener) {
        RealServerSentEvent sse = new RealServerSentEvent(request, listener);
        sse.connect(client);
        return sse;
    }
}
