/*
 * Sets the active network to connected, connecting or none and checks isOnline and
 * connectedOrConnecting, alternating between the library's NetworkUtil and the app's
 * com.garletor.radyo7 class of the same name.
 */
package com.cydarex.player.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A null state removes the active network; otherwise a Wi-Fi NetworkInfo is built whose coarse
     * state is CONNECTED for the CONNECTED detailed state and CONNECTING for any other.
     */
    private void network(NetworkInfo.DetailedState state) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(state == null ? null : ShadowNetworkInfo.newInstance(state,
                ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED
                        ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING));
    }

    /** Each state gives isOnline and connectedOrConnecting, under the library's and the app's name. */
    @Test
    public void answersFromTheActiveNetworkUnderBothNames() {
        network(NetworkInfo.DetailedState.CONNECTED);
        assertEquals(true, NetworkUtil.isOnline(context));
        assertEquals(true, com.garletor.radyo7.receiver.NetworkUtil.connectedOrConnecting(context));

        // Connecting counts for connectedOrConnecting but not for isOnline.
        network(NetworkInfo.DetailedState.CONNECTING);
        assertEquals(false, com.garletor.radyo7.receiver.NetworkUtil.isOnline(context));
        assertEquals(true, NetworkUtil.connectedOrConnecting(context));

        network(null);
        assertEquals(false, NetworkUtil.isOnline(context));
        assertEquals(false, com.garletor.radyo7.receiver.NetworkUtil.connectedOrConnecting(context));
        // A null Context returns false instead of throwing.
        assertEquals(false, NetworkUtil.connectedOrConnecting(null));
    }
}
