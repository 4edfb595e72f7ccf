/*
 * Passes the context and station id to FetchCurrentSong.Call inside call and returns the shared
 * Data.stations list as it stands afterwards, not a song object; onPostExecute forwards that list
 * to the delegate.
 */
package com.garletor.radyo7.task;

import android.content.Context;

import com.garletor.radyo7.data.FetchCurrentSong;
import com.garletor.radyo7.util.Data;

public class FetchCurrentSongTask extends BaseTask {
    private Context context;
    private String stationId;
    private AsyncResponse delegate = null;

    public FetchCurrentSongTask(Context context, String stationId, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.stationId = stationId;
    }


    @Override
    public Object call() throws Exception {
        FetchCurrentSong fetchCurrentSong = new FetchCurrentSong();
        fetchCurrentSong.Call(context, stationId);
        // The result is the whole station list, read after the fetch call returns.
        return Data.stations;
    }


    @Override
    public void onBackground() {

    }

    @Override
    public void onPostExecute(Object result) {
        this.delegate.processFinish(result);
    }
}
