/*
 * Stand-in for the device's audio output, used by a test through @Config(shadows = ...):
 * Robolectric's AudioTrack counts every frame it is given as played at once, so a player would
 * race through a file; this one counts them as played at the pace of the clock (SystemClock, which
 * Host.idleUntil advances) while the track plays, as a speaker would.
 */
package com.garletor.radyo7.stubs;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class RealTimeAudioTrack extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;
    private long playedMs;
    private long lastMs;

    @Implementation
    @Override
    protected void play() {
        super.play();
        lastMs = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        playedMs = 0;
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long now = SystemClock.uptimeMillis();
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            playedMs += now - lastMs;
        }
        lastMs = now;
        return (int) Math.min(super.getPlaybackHeadPosition(), playedMs * track.getSampleRate() / 1000);
    }
}
