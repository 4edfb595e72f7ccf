/*
 * Sorts each connectivity broadcast into connecting, no connection or connected using NetworkUtil,
 * and calls the matching private method; all three have empty bodies.
 */
package com.garletor.radyo7.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && context != null) {
            this.context = context;
            // Connecting is tested first because it is a subset of being offline. Offline and not
            // connecting falls to noConnection, and the last test always holds when it is reached.
            if (!NetworkUtil.isOnline(context) && NetworkUtil.connectedOrConnecting(context)) {
                connecting();
            } else if (!NetworkUtil.isOnline(context)) {
                noConnection();
            } else if (NetworkUtil.isOnline(context)) {
                connected();
            }
        }
    }

    private void connected() {

    }

    private void noConnection() {

    }

    private void connecting() {

    }
}
