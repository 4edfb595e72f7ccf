/*
 * Handles headset plug changes and media button presses. Plug events pause or start the
 * StationPlayerFragment, using the shared Config.headsetPlugOn flag as the previous plug state so
 * that only a real change acts. Media buttons go to the HeadsetButtonListener given to the
 * constructor. Each handled broadcast is aborted, so lower-priority receivers of an ordered
 * broadcast do not get it.
 */
package com.garletor.radyo7.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.cydarex.player.Config;
import com.garletor.radyo7.fragment.StationPlayerFragment;

public class HeadsetReceiver extends BroadcastReceiver {

    private HeadsetButtonListener headsetButtonListener;

    public HeadsetReceiver(HeadsetButtonListener headsetButtonListener) {
        this.headsetButtonListener = headsetButtonListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            abortBroadcast();
            // A missing extra gives -1 and lands in the default branch, which only logs.
            int state = intent.getIntExtra("state", -1);
            switch (state) {
                case 0:
                    //Unplugged
                    pausePlayer();
                    // Set after pausePlayer because pausePlayer reads the old value, so it pauses
                    // only on a plugged-to-unplugged change.
                    Config.headsetPlugOn = false;
                    break;
                case 1:
                    //Plugged
                    startPlayer();
                    // As in the unplug case, the flag is set after startPlayer, so playback starts
                    // only on an unplugged-to-plugged change.
                    Config.headsetPlugOn = true;
                    break;
                default:
                    //Unknown
                    Log.d("Headset", "I have no idea what the headset state is");
            }
        } else if(intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON) && headsetButtonListener!=null) {
            // Reached only when a listener was supplied, so button broadcasts are not aborted when
            // there is none.
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            abortBroadcast();
            // Only act when the key is released
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Each of NEXT, PREVIOUS and HEADSETHOOK maps to one listener method. Any other
                // key code is ignored.
                int keyCode = event.getKeyCode();

                // NEXT Button
                if(keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                    headsetButtonListener.onNextButtonPress();
                }

                // PREV Button
                if(keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                    headsetButtonListener.onPrevButtonPress();
                }

                // Play/Pause Button
                if(keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                    headsetButtonListener.onPlayPauseButtonPress();
                }
            }
        }
    }

    /**
     * Pause Player
     */
    private void pausePlayer() {
        // Pauses only if the flag still says plugged, the fragment exists, getPressPause() is
        // false and it is playing. For example, unplugging while paused, or with the flag already
        // false, does nothing.
        if (Config.headsetPlugOn && StationPlayerFragment.getInstance() != null && !StationPlayerFragment.getInstance().getPressPause() && StationPlayerFragment.getInstance().getPlaying()) {
            StationPlayerFragment.getInstance().pause();
        }
    }

    /**
     * Start Player
     */
    private void startPlayer() {
        // Mirrors pausePlayer: it plays only if the flag still says unplugged, getPressPause() is
        // false and the player is not playing.
        if (!Config.headsetPlugOn && StationPlayerFragment.getInstance() != null && !StationPlayerFragment.getInstance().getPressPause() && !StationPlayerFragment.getInstance().getPlaying()) {
            StationPlayerFragment.getInstance().play();
        }
    }

    public static interface HeadsetButtonListener {
        public void onNextButtonPress();
        public void onPrevButtonPress();
        public void onPlayPauseButtonPress();
    }
}
