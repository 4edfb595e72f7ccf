/*
 * Checks the active network through ConnectivityManager. Each method returns false for a null
 * context, for no active network, or for any exception. connectedOrConnecting also counts a
 * network that is still being set up, while isOnline counts only one that is connected.
 */
package com.cydarex.player.receiver;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static Boolean connectedOrConnecting(Context context) {
        Boolean connectedOrConnecting = false;
        if (context != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
                if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    // isConnectedOrConnecting is already true while the link is still being set
                    // up, so this can be true before data can flow.
                    connectedOrConnecting = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
                }
            } catch (Exception e) {
                // Any failure of the lookup, such as a SecurityException when the network-state
                // permission is missing, gives false.
                connectedOrConnecting = false;
            }
        }
        return connectedOrConnecting;
    }

    public static Boolean isOnline(Context context) {
        Boolean isOnline = false;
        if (context != null) {
            try {
                ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
                if (conMgr != null && conMgr.getActiveNetworkInfo() != null) {
                    NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
                    // Unlike connectedOrConnecting, a network that is still connecting gives false
                    // here.
                    isOnline = (netInfo != null && netInfo.isConnected());
                }
            } catch (Exception e){
                isOnline = false;
            }
        }
        return isOnline;
    }
}
