/*
 * Passes the context to FetchStations.Call inside call and returns the shared Data.stations list
 * as it stands afterwards; onPostExecute forwards that list to the delegate.
 */
package com.garletor.radyo7.task;

import android.content.Context;

import com.garletor.radyo7.data.FetchStations;
import com.garletor.radyo7.util.Data;

public class FetchStationsTask extends BaseTask {
    private Context context;
    private AsyncResponse delegate = null;

    public FetchStationsTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }


    @Override
    public Object call() throws Exception {
        FetchStations fetchStations = new FetchStations();
        fetchStations.Call(context);

        // Callers receive the live list that Data.stationSort later reorders in place.
        return Data.stations;
    }


    @Override
    public void onPostExecute(Object result) {
        this.delegate.processFinish(result);
    }
}
