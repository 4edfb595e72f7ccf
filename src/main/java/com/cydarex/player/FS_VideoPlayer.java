/*
 * Gives callers one static handle on the most recently built player and on the listener that
 * playback events go to; getInstance is null until the first constructor call, and each new
 * instance starts with no listener.
 */
package com.cydarex.player;

/**
 * Holds the listener that VideoPlayerView reports its player's state to, and the last state.
 * Each new instance replaces getInstance.
 */
public class FS_VideoPlayer {

    public static FS_VideoPlayer getInstance;

    private int state;
    private FS_VideoPlayerListener videoPlayerListener;

    public interface FS_VideoPlayerListener {
        void onPlaybackStateChanged(int playbackState);

        void onPlayerCompleted();

        void onPlayerStarted();

        void onPlayerPaused();

        void onPlayerStopped();

        void onPlayerBuffering();

        void onPlayerConnecting();

        void onPlayerError();

        void onPlayerConnectingError();
    }

    public FS_VideoPlayer() {
        // A second construction points every later getInstance reader at the new instance, whose
        // listener stays null until it is set.
        getInstance = this;
    }

    public FS_VideoPlayerListener getVideoPlayerListener() {
        return videoPlayerListener;
    }

    public void setVideoPlayerListener(FS_VideoPlayerListener videoPlayerListener) {
        this.videoPlayerListener = videoPlayerListener;
    }

    public void setState(int state) {
        this.state = state;
    }
}
