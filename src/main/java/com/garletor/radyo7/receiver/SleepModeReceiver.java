/*
 * Ends sleep mode when its broadcast arrives. It pauses the station player if that is the active
 * player and it is playing, then clears Config.isSleepMode and sets sleepModeMinute to 0.
 */
package com.garletor.radyo7.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garletor.radyo7.fragment.StationPlayerFragment;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.PlayerConfig;

public class SleepModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (context != null) {
                if (PlayerConfig.active_player == PlayerConfig.PLAYER_STATION && StationPlayerFragment.getInstance() != null && StationPlayerFragment.getInstance().getPlaying()) {
                    StationPlayerFragment.getInstance().pause();
                }
            }
            // The reset also runs when context is null or nothing is playing. An exception from
            // pause() skips it and is only printed.
            Config.isSleepMode = false;
            Config.sleepModeMinute = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
