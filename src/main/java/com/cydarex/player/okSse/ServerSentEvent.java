package com.cydarex.player.okSse;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A connection to a text/event-stream, made by OkSse.newServerSentEvent.
 */
public interface ServerSentEvent {

    /**
     * Stops the stream; the listener then gets onClosed once.
     */
    void close();

    interface Listener {

        void onOpen(ServerSentEvent sse, Response response);

        void onMessage(ServerSentEvent sse, String id, String event, String message);

        void onComment(ServerSentEvent sse, String comment);

        /**
         * Returns true to accept a reconnection time sent by the server.
         */
        boolean onRetryTime(ServerSentEvent sse, long milliseconds);

        /**
         * Called when the connection fails; returns true to reconnect, false to close.
         */
        boolean onRetryError(ServerSentEvent sse, Throwable throwable, Response response);

        void onClosed(ServerSentEvent sse);

        /**
         * Returns the request to reconnect with, or null to reuse the original one.
         */
        Request onPreRetry(ServerSentEvent sse, Request originalRequest);
    }
}
