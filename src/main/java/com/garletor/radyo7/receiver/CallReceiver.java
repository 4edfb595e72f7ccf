/*
 * Pauses and resumes the station player around phone calls by registering a PhoneStateListener
 * each time the receiver fires. onReceive needs the READ_PHONE_STATE permission and a
 * TelephonyManager, and stops the listener kept in Config.phoneStateListener. It then builds a new
 * listener and registers it for call, service, data and signal events. Only call-state changes act
 * on playback: idle calls onAudioFocusGain, and off-hook or ringing calls onAudioFocusLoss on the
 * StationPlayerFragment's player listener.
 */
package com.garletor.radyo7.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.garletor.radyo7.fragment.StationPlayerFragment;
import com.garletor.radyo7.util.Config;

public class CallReceiver extends BroadcastReceiver {

    Context context;
    TelephonyManager telManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager == null){
            return;
        }
        // The listener lives in Config rather than in a field, so a later broadcast can find the
        // one registered earlier and stop it with LISTEN_NONE. Without this step each broadcast
        // would add another listener, and every call change would reach the player once per
        // listener.
        if (Config.phoneStateListener != null){
            telManager.listen(Config.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        Config.phoneStateListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);

            }

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Each branch walks the chain of instance, fs_radioPlayer and listener, and does
                // nothing when any link is null. Exceptions from the callbacks are caught and
                // dropped, so they do not leave the telephony callback.
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        try {
                            if (StationPlayerFragment.getInstance() != null && StationPlayerFragment.getInstance().fs_radioPlayer != null && StationPlayerFragment.getInstance().fs_radioPlayer.getRadioPlayerListener() != null) {
                                StationPlayerFragment.getInstance().fs_radioPlayer.getRadioPlayerListener().onAudioFocusGain();
                            }
                        } catch (Exception e) {}
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        try {
                            if (StationPlayerFragment.getInstance() != null && StationPlayerFragment.getInstance().fs_radioPlayer != null && StationPlayerFragment.getInstance().fs_radioPlayer.getRadioPlayerListener() != null) {
                                StationPlayerFragment.getInstance().fs_radioPlayer.getRadioPlayerListener().onAudioFocusLoss();
                            }
                        } catch (Exception e) {}
                        break;
                    // A ringing call is handled like an answered one, so playback stops before the
                    // call is picked up.
                    case TelephonyManager.CALL_STATE_RINGING:
                        try {
                            if (StationPlayerFragment.getInstance() != null && StationPlayerFragment.getInstance().fs_radioPlayer != null && StationPlayerFragment.getInstance().fs_radioPlayer.getRadioPlayerListener() != null) {
                                StationPlayerFragment.getInstance().fs_radioPlayer.getRadioPlayerListener().onAudioFocusLoss();
                            }
                        } catch (Exception e) {}
                        break;
                }
            }
        };
        telManager.listen(Config.phoneStateListener, (PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS));
    }
}
