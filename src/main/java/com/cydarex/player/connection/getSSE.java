/*
 * Keeps a server-sent-event stream open to the URL from FS_RadioPlayer and schedules each JSON
 * message as a cue point on this Handler's own queue. setRequest tears down any open stream and,
 * when the URL is usable, stamps Config.mInitUptimeMilis and calls httpRequest, which builds the
 * listener and opens the stream through sseOpen. sseMessage posts each message at a time measured
 * from that stamp, and handleMessage passes it to setCuePoint. The error flag links onRetryError
 * to onClosed, so a stream that failed on the current URL is reopened while playback continues.
 */
package com.cydarex.player.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;

import com.cydarex.player.Config;
import com.cydarex.player.FS_RadioPlayer;
import com.cydarex.player.R;
import com.cydarex.player.data.setCuePoint;
import com.cydarex.player.okSse.OkSse;
import com.cydarex.player.okSse.ServerSentEvent;
import com.cydarex.player.sse.EventHandler;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built with the implicit Handler() constructor, so it binds to the Looper of the constructing
 * thread, which must have one, and handleMessage runs on that thread.
 */
public class getSSE extends Handler {
    private Context context;
    /**
     * Set by onRetryError only when the URL has not changed since onOpen, and read and reset by
     * onClosed.
     */
    private Boolean error = false;
    /**
     * Non-null while a stream request exists; setRequest and sseClose use it as the marker of an
     * open stream.
     */
    private Request source;
    /**
     * Captured in onOpen so that an error after the station URL changes does not trigger a reopen.
     */
    private String sbmURL;
    private OkSse okSse;
    private ServerSentEvent sse;
    private ServerSentEvent.Listener listener;

    public getSSE(Context context) {
        // permitAll lifts the StrictMode checks for the constructing thread, so blocking work such
        // as network access there is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        this.context = context;
    }

    public void setRequest() {
        if (this.sse != null) {
            try {
                this.sse.close();
                this.source = null;
                this.handler = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If close threw above, source keeps its value and no new stream opens; with no valid URL
        // the old stream simply stays closed.
        if (this.source == null && Config.hasURL(FS_RadioPlayer.getInstance.getSbmURL())) {
            try {
                // This stamp is the zero point for cue timestamps in sseMessage, so it is set
                // before the stream opens.
                Config.mInitUptimeMilis = SystemClock.uptimeMillis();
                this.httpRequest();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void httpRequest() throws InterruptedException {
        listener = new ServerSentEvent.Listener() {
            @Override
            public void onOpen(ServerSentEvent sse, Response response) {
                error = false;
                sbmURL = FS_RadioPlayer.getInstance.getSbmURL();
            }

            @Override
            public void onMessage(ServerSentEvent sse, String id, String event, String message) {
                sseMessage(message);
            }

            @Override
            public void onComment(ServerSentEvent sse, String comment) {
                if (Config.isNotNull(comment)) {
                    if (context.getResources().getString(R.string.dev_mode).equals("1")) {
                        Log.d("cuepoint", comment);
                    }
                }
            }

            @Override
            public boolean onRetryTime(ServerSentEvent sse, long milliseconds) {
                return false;
            }

            @Override
            public boolean onRetryError(ServerSentEvent sse, Throwable throwable, Response response) {
                if (sbmURL != null && sbmURL.equals(FS_RadioPlayer.getInstance.getSbmURL())) {
                    error = true;
                } else {
                    error = false;
                }
                return false;
            }

            @Override
            public void onClosed(ServerSentEvent sse) {
                // sseClose clears source and the pending cues, then sseOpen builds a fresh request
                // and client around the same listener; Config.mInitUptimeMilis keeps the value set
                // by setRequest.
                if (error && FS_RadioPlayer.getInstance.getPlaying()) {
                    error = false;
                    sseClose();
                    sseOpen();
                } else {
                    error = false;
                }
            }

            @Override
            public Request onPreRetry(ServerSentEvent sse, Request originalRequest) {
                return null;
            }
        };

        sseOpen();
    }

    private void sseMessage(String message) {
        // Messages are dropped while Config.getSSE is null.
        if (Config.getSSE == null) {
            return;
        }

        try {
            if (context.getResources().getString(R.string.dev_mode).equals("1")) {
                Log.d("cuepoint", message);
            }
            JSONObject messageData = new JSONObject(message);
            int timestamp = 0;
            if (messageData.has("timestamp")) {
                timestamp = messageData.getInt("timestamp");
            }
            Message msg = new Message();
            msg.obj = messageData;
            // A cue ahead of playback keeps its own time (timestamp 5000, position 3000 gives
            // 2000, delay 0, due at stamp+5000), while one behind is pulled earlier (timestamp
            // 5000, position 8000 gives delay -3000, due at stamp+2000).
            long computedDelay = timestamp - FS_RadioPlayer.getInstance.getCurrentPosition();
            long delay = computedDelay >= 0 ? 0 : computedDelay;
            // A time already in the past is delivered as soon as the queue reaches it.
            this.sendMessageAtTime(msg, Config.mInitUptimeMilis + timestamp + delay);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj != null) {
            new setCuePoint(context, (JSONObject) msg.obj);
        }
    }

    public void sseOpen() {
        try {
            this.source = new Request.Builder()
                    .url(FS_RadioPlayer.getInstance.getSbmURL())
                    .header("Cache-Control", "no-cache")
                    .build();

            // Connect times out after 15 s; the read timeout is 2 × 60 × 60 000 = 7 200 000 ms,
            // two hours of silence on the stream.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15_000L, TimeUnit.MILLISECONDS)
                    .readTimeout(2 * 60 * 60_000L, TimeUnit.MILLISECONDS)
                    .build();

            this.okSse = new OkSse(client);
            this.sse = okSse.newServerSentEvent(source, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sseClose() {
        // This is guarded on source, which is cleared below, so a second call does nothing. Cue
        // points already queued are dropped with the sideband.
        if (this.source != null) {
            try {
                // If close throws, the lines below are skipped and source stays set.
                this.sse.close();
                removeCallbacksAndMessages(null);
                this.source = null;
                this.handler = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public EventHandler handler;
}
