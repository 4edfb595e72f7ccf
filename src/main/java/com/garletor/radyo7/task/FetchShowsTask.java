/*
 * Passes the context to FetchShows.Call inside call and returns the shared Data.shows list
 * afterwards; onPostExecute forwards it, possibly null, to the delegate supplied at construction.
 */
package com.garletor.radyo7.task;

import android.content.Context;

import com.garletor.radyo7.data.FetchShows;
import com.garletor.radyo7.util.Data;

public class FetchShowsTask extends BaseTask {
    private Context context;
    private AsyncResponse delegate = null;

    public FetchShowsTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }


    @Override
    public Object call() throws Exception {
        FetchShows fetchShows = new FetchShows();
        fetchShows.Call(context);

        // The same list object held by Data is returned, not a copy.
        return Data.shows;
    }


    @Override
    public void onPostExecute(Object result) {
        this.delegate.processFinish(result);
    }
}
