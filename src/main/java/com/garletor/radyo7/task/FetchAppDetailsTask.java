/*
 * Passes the context to FetchAppDetails.Call inside call, then returns whatever Data.appDetail
 * holds afterwards; onPostExecute hands that value, possibly null, to the delegate given at
 * construction.
 */
package com.garletor.radyo7.task;

import android.content.Context;

import com.garletor.radyo7.data.FetchAppDetails;
import com.garletor.radyo7.util.Data;

public class FetchAppDetailsTask extends BaseTask {
    private Context context;
    private AsyncResponse delegate = null;

    public FetchAppDetailsTask(Context context, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
    }


    @Override
    public Object call() throws Exception {
        FetchAppDetails fetchAppDetails = new FetchAppDetails();
        fetchAppDetails.Call(context);
        return Data.appDetail;
    }


    @Override
    public void onBackground() {

    }

    @Override
    public void onPostExecute(Object result) {
        // Throws NullPointerException if the task was built with a null delegate.
        this.delegate.processFinish(result);
    }
}
