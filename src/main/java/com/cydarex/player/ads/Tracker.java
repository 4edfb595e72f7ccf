/*
 * Sends tracking GET requests for one URL, or else for each URL in a list, off the calling thread
 * through TaskRunner. All the work starts in the constructor. Each URL gets its own OkHttp
 * callback, which sends the same request again, after 300 ms on a network failure or 3 s on a
 * non-2xx or unreadable response. Before each retry it marks the active radio or podcast player as
 * having a throttled connection. A single URL that passes hasURL takes precedence over the list.
 */
package com.cydarex.player.ads;

import android.content.Context;
import android.util.Log;

import com.cydarex.player.Config;
import com.cydarex.player.FS_PodcastPlayer;
import com.cydarex.player.FS_RadioPlayer;
import com.cydarex.player.connection.CallService;
import com.cydarex.player.custom.TaskKillableRunnable;
import com.cydarex.player.process.AsyncResponse;
import com.cydarex.player.process.TaskRunner;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Tracker {
    /**
     * Overwritten by each tracker call; retries pass the callback object itself, so this field
     * only holds the callback most recently created.
     */
    private Callback callback;
    private Context context;
    public Tracker(Context context, final String url, final ArrayList<String> urlList) {
        this.context=context;
        // A non-null url that fails hasURL falls through to the list branch, so the list is used
        // even when a url was given.
        if (url!=null ||urlList!=null) {
            try {
                if (url != null && hasURL(url)) {
                    // The thread is not started here; it is handed to TaskKillableRunnable as the
                    // work to run.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            tracker(url);
                        }
                    };
                    TaskRunner taskRunner = new TaskRunner();
                    // processFinish is empty, so nothing about the tracking result reaches the
                    // caller.
                    taskRunner.executeAsync(new TaskKillableRunnable(thread, new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                        }
                    }));
                }else if (urlList!=null){
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            for (int t=0;t<urlList.size();t++){
                                // Null and blank entries are skipped; the rest are trimmed,
                                // checked with hasURL, and passed to tracker in list order.
                                if (urlList.get(t)!=null && !urlList.get(t).trim().equals("")) {
                                    if (hasURL(urlList.get(t).trim())) {
                                        tracker(urlList.get(t).trim());
                                    }
                                }
                            }
                        }
                    };
                    TaskRunner taskRunner = new TaskRunner();
                    taskRunner.executeAsync(new TaskKillableRunnable(thread, new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                        }
                    }));
                }
            } catch (Exception ex) {
                // Any exception while setting up the background task is only printed, and the
                // constructor still returns normally.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each URL gets its own callback with its own success flag. A retry passes that callback
     * again, so the chain for this URL continues while its success is false.
     */
    private void tracker(final String url){

        callback = new Callback() {
            // Starts false for each URL and lives in this callback object, which every retry
            // reuses, so retries stop only once a response is successful.
            private Boolean success=false;

            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                if (!success){
                    try {
                        // Each failure waits 300 ms and sends again; the waits and retries go on
                        // for as long as the failures do.
                        Thread.sleep(300);
                        // Only values 1 (radio) and 2 (podcast) set the throttle flag; any other
                        // value retries without setting it.
                        if (Config.activePlayer == 1) {
                            if (FS_RadioPlayer.getInstance != null) {
                                FS_RadioPlayer.getInstance.setHasThrottleConnection(true);
                            }
                        }else if (Config.activePlayer == 2) {
                            if (FS_PodcastPlayer.getInstance != null) {
                                FS_PodcastPlayer.getInstance.setHasThrottleConnection(true);
                            }
                        }
                        // Passing this, not a new callback, keeps the same success flag across the
                        // retry chain.
                        new CallService(context).getBool(null, "GET", url, this);
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx status counts as success. An IOException while reading the body also
                // counts as failure.
                success=response.isSuccessful();
                try {
                    if (response.isSuccessful()) {
                        // peekBody with Long.MAX_VALUE copies the whole body for logging without
                        // consuming it, so the close below still applies to the response.
                        Log.d("Log",response.peekBody(Long.MAX_VALUE).string());
                    }else{
                        success=false;
                    }
                }catch (IOException ex){
                    success=false;
                }
                response.body().close();
                call.cancel();
                if (!success){
                    try {
                        // Waits 3 s here, ten times the 300 ms used after a network failure,
                        // before sending again.
                        Thread.sleep(3000);
                        if (Config.activePlayer == 1) {
                            if (FS_RadioPlayer.getInstance != null) {
                                FS_RadioPlayer.getInstance.setHasThrottleConnection(true);
                            }
                        }else if (Config.activePlayer == 2) {
                            if (FS_PodcastPlayer.getInstance != null) {
                                FS_PodcastPlayer.getInstance.setHasThrottleConnection(true);
                            }
                        }
                        new CallService(context).getBool(null, "GET", url, this);
                    } catch (Exception ex) {
                    }
                }
            }
        };

        new CallService(context).getBool(null, "GET", url, callback);
    }

    private boolean hasURL(String url){
        if (url!=null && url.length()>6 && url.substring(0,4).equalsIgnoreCase("http") && url.contains("://")) {
            return true;
        }else{
            return false;
        }
    }
}
