package com.cydarex.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydarex.player.Config;
import com.cydarex.player.connection.FetchTracks;
import com.cydarex.player.process.BaseTask;
import com.cydarex.player.process.TaskRunner;

/**
 * Receives the repeating alarm that Config.getCurrentSong sets and fetches the current song from
 * Config.serviceURL off the main thread; FetchTracks hands the reply to setCuePoint, which sets
 * Config.cuePoint.
 */
public class CurrentSongReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        if (Config.hasURL(Config.serviceURL)) {
            new TaskRunner().executeAsync(new BaseTask() {
                @Override
                public Object call() throws Exception {
                    new FetchTracks().Call(appContext, Config.serviceURL);
                    return null;
                }

                @Override
                public void onPostExecute(Object result) {
                }
            });
        }
    }
}
