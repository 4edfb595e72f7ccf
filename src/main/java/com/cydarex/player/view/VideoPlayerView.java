/*
 * Bridges a SimpleExoPlayer to the video player singleton. setPlayer attaches one inner listener,
 * which forwards each playback-state change to the listener of FS_VideoPlayer.getInstance as a
 * generic call plus one specific callback, then stores it with setState. Play-when-ready is not
 * tracked, so pausing while ready changes no playback state and yields no callback here.
 */
package com.cydarex.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.cydarex.player.FS_VideoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class VideoPlayerView extends CoordinatorLayout {
    private final ComponentListener componentListener;
    private SimpleExoPlayer player;

    public VideoPlayerView(Context context) {
        this(context, null);
        setDrawingCacheEnabled(false);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setDrawingCacheEnabled(false);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDrawingCacheEnabled(false);
        // One listener per view, so setPlayer removes the same instance it added.
        componentListener = new VideoPlayerView.ComponentListener();
    }

    /**
     * Sets the player whose state changes are forwarded to the video player listener.
     *
     * @param player the player to observe, or null to detach
     */
    public void setPlayer(SimpleExoPlayer player) {
        // An early return on the same player prevents a double registration.
        if (this.player == player) {
            return;
        }
        // Detaching the old player first stops it from driving this view after a swap.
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
        public void onPlaybackStateChanged(@SimpleExoPlayer.State int playbackState) {
            // With no singleton or listener the event is dropped, including setState. There is no
            // repeat check, so duplicate states are forwarded each time.
            if (FS_VideoPlayer.getInstance != null) {
                if (FS_VideoPlayer.getInstance.getVideoPlayerListener() != null) {

                    FS_VideoPlayer.getInstance.getVideoPlayerListener().onPlaybackStateChanged(playbackState);


                    // Completion is read from the live player and takes priority over the
                    // argument.
                    if (player.getPlaybackState() == SimpleExoPlayer.STATE_ENDED) {
                        FS_VideoPlayer.getInstance.getVideoPlayerListener().onPlayerCompleted();
                    } else if (playbackState == SimpleExoPlayer.STATE_READY) {
                        FS_VideoPlayer.getInstance.getVideoPlayerListener().onPlayerStarted();
                    } else if (playbackState == SimpleExoPlayer.STATE_BUFFERING) {
                        // Both the player's buffering state and value 6 go to onPlayerBuffering.
                        FS_VideoPlayer.getInstance.getVideoPlayerListener().onPlayerBuffering();
                    } else if (playbackState == SimpleExoPlayer.STATE_IDLE) {
                        FS_VideoPlayer.getInstance.getVideoPlayerListener().onPlayerStopped();
                    } else if (playbackState == 6) {
                        FS_VideoPlayer.getInstance.getVideoPlayerListener().onPlayerBuffering();
                    } else if (playbackState == 8) {
                        FS_VideoPlayer.getInstance.getVideoPlayerListener().onPlayerConnecting();
                    }else if (playbackState == 7) {
                        FS_VideoPlayer.getInstance.getVideoPlayerListener().onPlayerError();
                    }
                    // The raw state is stored unchanged.
                    FS_VideoPlayer.getInstance.setState(playbackState);
                    Log.d("Playbackstate", String.valueOf(playbackState));
                }
            }

        }

        @Override
        public void onPlayerError(PlaybackException error) {
            if (FS_VideoPlayer.getInstance != null) {
                if (FS_VideoPlayer.getInstance.getVideoPlayerListener() != null) {
                    // Playback exceptions become onPlayerConnectingError; the state is not stored.
                    FS_VideoPlayer.getInstance.getVideoPlayerListener().onPlayerConnectingError();
                }
            }
        }

    }

}
