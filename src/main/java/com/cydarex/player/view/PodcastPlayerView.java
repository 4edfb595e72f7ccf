/*
 * Bridges a SimpleExoPlayer to the podcast player singleton. setPlayer attaches one inner
 * listener, which turns each playback-state change into a generic onPlaybackStateChanged call plus
 * one specific callback on the listener of FS_PodcastPlayer.getInstance, then stores the state
 * through setState. A play-when-ready flag is shared between the two callbacks: it lets a pause or
 * resume while ready be reported, and makes a ready-but-paused player look like buffering. Nothing
 * is forwarded or stored while the singleton or its listener is null.
 */
package com.cydarex.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.cydarex.player.FS_PodcastPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PodcastPlayerView extends CoordinatorLayout {
    private final ComponentListener componentListener;
    private SimpleExoPlayer player;
    /**
     * Last play-when-ready value from the player; it starts false, so a ready state seen before
     * any play-when-ready change is reported as paused.
     */
    private Boolean playwhenready = false;

    public PodcastPlayerView(Context context) {
        this(context, null);
        setDrawingCacheEnabled(false);
    }

    public PodcastPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setDrawingCacheEnabled(false);
    }

    public PodcastPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDrawingCacheEnabled(false);
        // One listener per view, so setPlayer can remove exactly the instance it added to the
        // previous player.
        componentListener = new PodcastPlayerView.ComponentListener();
    }

    /**
     * Sets the player whose state changes are forwarded to the podcast player listener.
     *
     * @param player the player to observe, or null to detach
     */
    public void setPlayer(SimpleExoPlayer player) {
        // Returning on the same player keeps the listener from being registered twice.
        if (this.player == player) {
            return;
        }
        // The old player is detached first so it no longer drives this view's callbacks after a
        // swap.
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

    private final class ComponentListener implements Player.Listener {

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, @Player.PlayWhenReadyChangeReason int reason) {
            // Stored before the redispatch below, because the remap in onPlaybackStateChanged
            // reads this field.
            playwhenready = playWhenReady;
            // a pause or resume while ready changes no playback state, so it is reported here
            if (player.getPlaybackState() == SimpleExoPlayer.STATE_READY) onPlaybackStateChanged(SimpleExoPlayer.STATE_READY);
        }

        @Override
        public void onPlaybackStateChanged(@SimpleExoPlayer.State int playbackState) {
            // When the singleton or its listener is missing, the event is dropped entirely,
            // including the setState call.
            if (FS_PodcastPlayer.getInstance != null) {
                if (FS_PodcastPlayer.getInstance.getPodcastPlayerListener() != null) {
                    // ready while not playing is reported as paused
                    if (!playwhenready && playbackState == SimpleExoPlayer.STATE_READY)
                        playbackState = SimpleExoPlayer.STATE_BUFFERING;
                    // Worked case: pausing while ready sets the flag false and redispatches READY,
                    // which is remapped to BUFFERING, so the listener gets
                    // onPlaybackStateChanged(BUFFERING) and then onPlayerPaused; real buffering
                    // also lands on onPlayerPaused.
                    FS_PodcastPlayer.getInstance.getPodcastPlayerListener().onPlaybackStateChanged(playbackState);
                    // Completion is checked on the live player state, not on the possibly remapped
                    // argument, so it wins over every other branch.
                    if (player.getPlaybackState() == SimpleExoPlayer.STATE_ENDED) {
                        FS_PodcastPlayer.getInstance.getPodcastPlayerListener().onPlayerCompleted();
                    } else if (playbackState == SimpleExoPlayer.STATE_READY) {
                        FS_PodcastPlayer.getInstance.getPodcastPlayerListener().onPlayerStarted();
                        FS_PodcastPlayer.getInstance.setPlayerStopped(false);
                    } else if (playbackState == SimpleExoPlayer.STATE_BUFFERING) {
                        FS_PodcastPlayer.getInstance.getPodcastPlayerListener().onPlayerPaused();
                    } else if (playbackState == SimpleExoPlayer.STATE_IDLE) {
                        FS_PodcastPlayer.getInstance.getPodcastPlayerListener().onPlayerStopped();
                    } else if (playbackState == 6) {
                        FS_PodcastPlayer.getInstance.getPodcastPlayerListener().onPlayerBuffering();
                    } else if (playbackState == 8) {
                        FS_PodcastPlayer.getInstance.getPodcastPlayerListener().onPlayerConnecting();
                    }else if (playbackState == 7) {
                        FS_PodcastPlayer.getInstance.getPodcastPlayerListener().onPlayerError();
                    }
                    // The stored state is the remapped one, so a paused ready player is saved as
                    // buffering.
                    FS_PodcastPlayer.getInstance.setState(playbackState);
                    Log.d("Playbackstate", String.valueOf(playbackState));
                }
            }

        }

        @Override
        public void onPlayerError(PlaybackException error) {
            if (FS_PodcastPlayer.getInstance != null) {
                if (FS_PodcastPlayer.getInstance.getPodcastPlayerListener() != null) {
                    // Playback exceptions only reach onPlayerConnectingError; no state is stored.
                    FS_PodcastPlayer.getInstance.getPodcastPlayerListener().onPlayerConnectingError();
                }
            }
        }

    }

}
