/*
 * Wraps Connection: each public method stores the HTTP method, URL and callback in fields, builds
 * a new Connection through createConnection, sets its params and starts one Connection operation.
 * The four callback methods hand results to an OkHttp Callback, while getServiceBool and the
 * three-argument getService return a value and first close any earlier Connection. Every method
 * does nothing when the context is null.
 */
package com.cydarex.player.connection;

import android.content.Context;
import android.util.Log;

import okhttp3.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class CallService {
    private Connection connection;
    private Context context;
    private String method;
    private String httpGetURL;
    private Callback callback;
    private JSONObject returnObject;
    /**
     * Builds a Connection only when method is set, so callers must assign method, URL and callback
     * before calling it; otherwise the previous connection is kept.
     */
    public void createConnection(){
        if (this.method!=null){
            this.connection=new Connection(context, this.method, this.httpGetURL, this.callback);
        }
    }
    public CallService(Context context) {
        this.context = context;
    }
    public void getService(JSONObject params, String method, String httpGetURL, Callback callback) throws JSONException {
        // With a null context no request is made and the callback is never invoked.
        if (this.context!=null) {
            this.method = method;
            this.httpGetURL = httpGetURL;
            this.callback = callback;
            createConnection();
            // params is assigned after construction, so the Connection constructor does not see
            // it.
            this.connection.params = params;
            this.connection.getConnectionMethod();
        }
    }
    public void getXML(JSONObject params, String method, String httpGetURL, Callback callback){
        if (this.context!=null) {
            Log.d("mount",httpGetURL);
            this.method = method;
            this.httpGetURL = httpGetURL;
            this.callback = callback;
            createConnection();
            this.connection.params = params;
            this.connection.getXMLDownload();
        }
    }
    public void getXMLIS(JSONObject params, String method, String httpGetURL, Callback callback){
        if (this.context!=null) {
            this.method = method;
            this.httpGetURL = httpGetURL;
            this.callback = callback;
            createConnection();
            this.connection.params = params;
            this.connection.getXMLInputStream();
        }
    }

    public void getBool(JSONObject params, String method, String httpGetURL, Callback callback){
        if (this.context!=null) {
            this.method = method;
            this.httpGetURL = httpGetURL;
            this.callback = callback;
            createConnection();
            this.connection.params = params;
            this.connection.getBool();
        }
    }
    /**
     * Returns false when the context is null.
     */
    public Boolean getServiceBool(String httpGetURL) throws JSONException {
        Boolean returnBool=false;
        if (this.context!=null) {
            this.method = "GET";
            this.httpGetURL = httpGetURL;
            // An existing Connection is closed, and a new one is created for this URL.
            if (this.connection!=null){
                this.connection.closeConnection();
            }
            createConnection();
            this.connection.params = null;
            returnBool=this.connection.getConnectionMethodBoolean();
        }
        return returnBool;
    }
    /**
     * returnObject is a field, so with a null context this returns the object left by an earlier
     * call on the same instance, or null if there was none.
     */
    public JSONObject getService(JSONObject params, String method, String httpGetURL) throws JSONException {
        if (this.context!=null) {
            this.method = method;
            this.httpGetURL = httpGetURL;
            if (this.connection!=null){
                this.connection.closeConnection();
            }
            createConnection();
            this.connection.params = params;
            this.returnObject = this.connection.getConnectionMethodObject();
        }
        if (this.returnObject!=null) {
            return this.returnObject;
        }else
        {
            return null;
        }
    }
}
