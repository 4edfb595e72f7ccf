/*
 * Passes the context and uri to FetchImpression.Call inside call; call itself returns null, so
 * there is no result value for the delegate.
 */
package com.garletor.radyo7.task;

import android.content.Context;

import com.garletor.radyo7.data.FetchImpression;

public class FetchImpressionTask extends BaseTask {
    private Context context;
    private String uri;
    private AsyncResponse delegate = null;

    public FetchImpressionTask(Context context, String uri, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.uri = uri;
    }


    @Override
    public Object call() throws Exception {
        FetchImpression fetchImpression = new FetchImpression();
        fetchImpression.Call(context, uri);
        return null;
    }


    @Override
    public void onBackground() {

    }

    @Override
    public void onPostExecute(Object result) {
        // The delegate must be non-null; it is invoked even though the result carries no data.
        this.delegate.processFinish(result);
    }
}
