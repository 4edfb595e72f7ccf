/*
 * Reacts to the PHONE_STATE broadcast by reading TelephonyManager.EXTRA_STATE from the intent
 * extras. The idle state resumes the station player through onAudioFocusGain, and the off-hook
 * state pauses it through onAudioFocusLoss.
 */
package com.garletor.radyo7.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.garletor.radyo7.fragment.StationPlayerFragment;

public class DialerReceiver extends BroadcastReceiver {

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Bundle bundle = intent.getExtras();
        // Other actions, a missing bundle or a missing state leave the player untouched.
        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            if (bundle != null) {
                String state = bundle.getString(TelephonyManager.EXTRA_STATE);
                // A ringing state matches neither test below, so only answering or ending a call
                // changes playback here.
                if (state != null) {
                    if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                        // Every link of the chain to the player listener is checked, so nothing
                        // happens while the fragment or its player does not exist.
                        if (StationPlayerFragment.getInstance() != null && StationPlayerFragment.getInstance().fs_radioPlayer != null && StationPlayerFragment.getInstance().fs_radioPlayer.getRadioPlayerListener() != null) {
                            StationPlayerFragment.getInstance().fs_radioPlayer.getRadioPlayerListener().onAudioFocusGain();
                        }
                    }

                    if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                        if (StationPlayerFragment.getInstance() != null && StationPlayerFragment.getInstance().fs_radioPlayer != null && StationPlayerFragment.getInstance().fs_radioPlayer.getRadioPlayerListener() != null) {
                            StationPlayerFragment.getInstance().fs_radioPlayer.getRadioPlayerListener().onAudioFocusLoss();
                        }
                    }
                }
            }
        }
    }
}
