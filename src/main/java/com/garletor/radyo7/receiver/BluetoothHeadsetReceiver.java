package com.garletor.radyo7.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garletor.radyo7.fragment.StationPlayerFragment;

/**
 * The Bluetooth side of HeadsetReceiver: a device disconnecting pauses the station player and one
 * connecting resumes it, unless the user pressed pause. Other Bluetooth broadcasts are ignored.
 */
public class BluetoothHeadsetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        StationPlayerFragment player = StationPlayerFragment.getInstance();
        if (player == null || player.getPressPause()) {
            return;
        }
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction()) && player.getPlaying()) {
            player.pause();
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction()) && !player.getPlaying()) {
            player.play();
        }
    }
}
