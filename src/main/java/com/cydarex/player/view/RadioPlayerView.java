/*
 * Bridges a SimpleExoPlayer to the radio player singleton and drives the shared server-sent events
 * client kept in Config.getSSE. The inner listener drops repeated states and forwards each new
 * state to the listener of FS_RadioPlayer.getInstance. It then starts the client on a playing
 * ready state when four player flags allow it, or closes it and clears the static field on most
 * other states, often cancelling the current song task too. Errors close the client and report a
 * connection error.
 */
package com.cydarex.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.cydarex.player.Config;
import com.cydarex.player.FS_RadioPlayer;
import com.cydarex.player.connection.getSSE;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class RadioPlayerView extends CoordinatorLayout {
    private final ComponentListener componentListener;
    private SimpleExoPlayer player;

    public RadioPlayerView(Context context) {
        this(context, null);
        setDrawingCacheEnabled(false);
    }

    public RadioPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setDrawingCacheEnabled(false);
    }

    public RadioPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDrawingCacheEnabled(false);
        componentListener = new ComponentListener();
    }

    /**
     * Sets the player whose state changes are forwarded to the radio player listener.
     *
     * @param player the player to observe, or null to detach
     */
    public void setPlayer(SimpleExoPlayer player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(componentListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(componentListener);
        }
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Last state seen by the listener. 0 is not a player state, so the first notification is never
     * treated as a repeat. It is not reset by setPlayer, so after swapping players a first state
     * equal to the old last one is skipped.
     */
    private int currentPlaybackState = 0;

    private final class ComponentListener implements Player.Listener {


        @Override
        public void onPlaybackStateChanged(@SimpleExoPlayer.State int playbackState) {
            // ignore repeated notifications of the same state
            if (currentPlaybackState!= 0 && currentPlaybackState == playbackState) {
                return;
            }
            // Recorded before the null checks: if READY arrives with no listener registered and
            // READY arrives again after one is, the second is ignored.
            currentPlaybackState = playbackState;
            if (FS_RadioPlayer.getInstance != null) {
                if (FS_RadioPlayer.getInstance.getRadioPlayerListener() != null) {

                    FS_RadioPlayer.getInstance.getRadioPlayerListener().onPlaybackStateChanged(playbackState);
                    Log.d("PlayerState",String.valueOf(playbackState));

                    // Ended is read from the live player. The client is closed and the static
                    // field nulled so the next playing ready state builds a new one. The song task
                    // is cancelled only when the provision flag is off, and then complete() runs.
                    if (player.getPlaybackState() == SimpleExoPlayer.STATE_ENDED) {
                        if (Config.getSSE != null) {
                            Config.getSSE.sseClose();
                        }
                        Config.getSSE = null;
                        if (!FS_RadioPlayer.getInstance.getTritonProvision())
                            Config.cancelCurrentSongTask(getContext());

                        FS_RadioPlayer.getInstance.complete();

                    } else if (playbackState == SimpleExoPlayer.STATE_READY && FS_RadioPlayer.getInstance.getPlaying()) {
                        // Reached only for READY while getPlaying() is true; READY while not
                        // playing matches no branch and only reaches onPlaybackStateChanged and
                        // setState. The client runs only when the provision flag, getHasCuepoint()
                        // and getSBMPlayer() are all true and there is no throttle connection;
                        // otherwise any existing client is closed.
                        if (FS_RadioPlayer.getInstance.getTritonProvision()
                                &&
                                !FS_RadioPlayer.getInstance.getHasThrottleConnection()
                                &&
                                FS_RadioPlayer.getInstance.getHasCuepoint() && FS_RadioPlayer.getInstance.getSBMPlayer()) {
                            // An existing client is reused, and setRequest is called on it on
                            // every qualifying ready state.
                            if (Config.getSSE == null)
                                Config.getSSE = new getSSE(getContext());

                            Config.getSSE.setRequest();

                        } else {
                            if (Config.getSSE != null) {
                                Config.getSSE.sseClose();
                            }
                            Config.getSSE = null;
                        }
                        // The stopped flag is cleared before the listener's onPlayerStarted runs.
                        FS_RadioPlayer.getInstance.setPlayerStopped(false);

                        FS_RadioPlayer.getInstance.getRadioPlayerListener().onPlayerStarted();

                    } else if (playbackState == 7) {
                        // Value 7 closes the client, cancels the song task unless provisioned, and
                        // resets the singleton; it sends no specific callback beyond
                        // onPlaybackStateChanged.
                        if (Config.getSSE != null) {
                            Config.getSSE.sseClose();
                        }
                        Config.getSSE = null;
                        if (!FS_RadioPlayer.getInstance.getTritonProvision())
                            Config.cancelCurrentSongTask(getContext());
                        FS_RadioPlayer.getInstance.reset();
                    } else if (playbackState == SimpleExoPlayer.STATE_BUFFERING) {
                        // Buffering is reported as paused here, before the client is closed.
                        FS_RadioPlayer.getInstance.getRadioPlayerListener().onPlayerPaused();
                        if (Config.getSSE != null) {
                            Config.getSSE.sseClose();
                        }
                        Config.getSSE = null;

                        if (!FS_RadioPlayer.getInstance.getTritonProvision())
                            Config.cancelCurrentSongTask(getContext());

                    } else if (playbackState == SimpleExoPlayer.STATE_IDLE) {
                        // With an audio ad flagged, an idle state completes playback and leaves
                        // the client and song task untouched; otherwise it tears both down and
                        // reports stopped.
                        if (FS_RadioPlayer.getInstance.hasAudioAd) {
                            FS_RadioPlayer.getInstance.complete();
                        } else {

                            if (Config.getSSE != null) {
                                Config.getSSE.sseClose();
                            }
                            Config.getSSE = null;
                            if (!FS_RadioPlayer.getInstance.getTritonProvision())
                                Config.cancelCurrentSongTask(getContext());

                            FS_RadioPlayer.getInstance.getRadioPlayerListener().onPlayerStopped();
                        }
                    } else if (playbackState == 8) {
                        // Values 8 and 6 close the client but keep the song task running.
                        if (Config.getSSE != null) {
                            Config.getSSE.sseClose();
                        }
                        Config.getSSE = null;
                        FS_RadioPlayer.getInstance.getRadioPlayerListener().onPlayerConnecting();
                    } else if (playbackState == 6) {
                        if (Config.getSSE != null) {
                            Config.getSSE.sseClose();
                        }
                        Config.getSSE = null;
                        FS_RadioPlayer.getInstance.getRadioPlayerListener().onPlayerBuffering();
                    }
                    // Stored for every new state, including READY while not playing.
                    FS_RadioPlayer.getInstance.setState(playbackState);
                }
            }

        }

        @Override
        public void onPlayerError(PlaybackException error) {
            if (FS_RadioPlayer.getInstance != null) {
                if (FS_RadioPlayer.getInstance.getRadioPlayerListener() != null) {
                    // Errors close the client and report a connection error, without cancelling
                    // the song task or calling setState.
                    if (Config.getSSE != null) {
                        Config.getSSE.sseClose();
                    }
                    Config.getSSE = null;
                    FS_RadioPlayer.getInstance.getRadioPlayerListener().onPlayerConnectionError();
                }
            }
        }

    }
}
