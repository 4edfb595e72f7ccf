package com.cydarex.player.okSse;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

/**
 * Reads the stream with okhttp-sse and passes its events to the Listener. okhttp-sse reports
 * neither comments nor the server's retry field, so onComment and onRetryTime are not called.
 * A failure asks onRetryError: true reconnects at once with the request from onPreRetry, false
 * ends with onClosed, as does the end of the stream or close().
 */
public class RealServerSentEvent implements ServerSentEvent {
    private final Listener listener;
    private Request request;
    private OkHttpClient client;
    private EventSource eventSource;
    private volatile boolean closed = false;

    public RealServerSentEvent(Request request, Listener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void connect(OkHttpClient client) {
        this.client = client;
        eventSource = EventSources.createFactory(client).newEventSource(request, new EventSourceListener() {
            @Override
            public void onOpen(EventSource eventSource, Response response) {
                listener.onOpen(RealServerSentEvent.this, response);
            }

            @Override
            public void onEvent(EventSource eventSource, String id, String type, String data) {
                listener.onMessage(RealServerSentEvent.this, id, type, data);
            }

            @Override
            public void onClosed(EventSource eventSource) {
                listener.onClosed(RealServerSentEvent.this);
            }

            @Override
            public void onFailure(EventSource eventSource, Throwable t, Response response) {
                if (!closed && listener.onRetryError(RealServerSentEvent.this, t, response)) {
                    retry();
                } else {
                    listener.onClosed(RealServerSentEvent.this);
                }
            }
        });
    }

    private void retry() {
        Request retryRequest = listener.onPreRetry(this, request);
        if (retryRequest != null) {
            request = retryRequest;
        }
        connect(client);
    }

    @Override
    public void close() {
        closed = true;
        if (eventSource != null) {
            eventSource.cancel();
        }
    }
}
