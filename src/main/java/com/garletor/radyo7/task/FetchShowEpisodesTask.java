/*
 * Passes the context and one show id to FetchShowEpisodes.Call inside call and returns
 * Data.activeShow as left afterwards, or null when no show is set; onPostExecute forwards the
 * value to the delegate.
 */
package com.garletor.radyo7.task;

import android.content.Context;

import com.garletor.radyo7.data.FetchShowEpisodes;
import com.garletor.radyo7.util.Data;

public class FetchShowEpisodesTask extends BaseTask {
    private Context context;
    private String showId;
    private AsyncResponse delegate = null;

    public FetchShowEpisodesTask(Context context, String showId, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.showId = showId;
    }


    @Override
    public Object call() throws Exception {
        FetchShowEpisodes fetchShowEpisodes = new FetchShowEpisodes();
        fetchShowEpisodes.Call(context, showId);

        // Both branches yield the current activeShow value, so callers must handle a null result.
        if (Data.activeShow != null) {
            return Data.activeShow;
        } else {
            return null;
        }
    }


    @Override
    public void onPostExecute(Object result) {
        this.delegate.processFinish(result);
    }
}
