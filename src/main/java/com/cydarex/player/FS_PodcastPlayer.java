/*
 * Plays one podcast episode through ExoPlayer, choosing a network or a local file source from the
 * episode Bundle's "mediaURL". The constructor builds the load, track and data-source parts once
 * and reuses them for every episode. Callers give the episode with podcastPlayerSettings, the
 * listener with setPodcastPlayerListener and the view with setPlayerView, and only then call init
 * or startPlayer, because init reads all three. Playback controls act on the single player, which
 * init creates lazily and release methods null out. Ad decisions, navigation and connectivity are
 * sent to the listener, and global settings go through Config's static fields.
 */
package com.cydarex.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.cydarex.player.ads.AdConfig;
import com.cydarex.player.ads.FS_InterstitialAd;
import com.cydarex.player.receiver.NetworkUtil;
import com.cydarex.player.view.PodcastPlayerView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.File;

public class FS_PodcastPlayer {

    private Context context;

    /**
     * Overwritten by every constructor call, so it points at the most recently built player.
     */
    public static FS_PodcastPlayer getInstance;

    /**
     * These two flags decide which ad callbacks init fires and whether interstitial loads
     * anything.
     */
    private Boolean hasInterstitial = true;
    private Boolean hasBanner = true;

    /**
     * Kept for callers; both audio-focus methods reset it to false.
     */
    private Boolean pressPause = false;
    private Boolean playerStopped = false;
    private String targetingParamsOperating = null;
    private String targetingParamsDist = null;
    private String paramsAge = null;
    private String paramsGender = null;
    private int state;

    private Handler mainHandler;
    /**
     * When true, init sends no banner or interstitial callbacks and interstitial loads nothing;
     * changeAd sets it.
     */
    public Boolean showAd = false;
    private Boolean carMode = false;
    private MediaSource mediaSource;
    private MediaSourceFactory mediaSourceFactory;
    private DataSource.Factory dataSourceFactory;
    private DataSource.Factory fileDataSourceFactory;
    private LoadControl loadControl;
    private BandwidthMeter bandwidthMeter;
    private AdaptiveTrackSelection.Factory trackSelectionFactory;
    private RenderersFactory renderersFactory;
    private Mp3Extractor mp3Extractor;
    private TrackSelector trackSelector;
    /**
     * Segment size for the DefaultAllocator that backs the load control.
     */
    private int BUFFER_SEGMENT_SIZE = C.DEFAULT_BUFFER_SEGMENT_SIZE;
    private FS_PodcastPlayerListener podcastPlayerListener;
    private PodcastPlayerView exoPlayerView;
    /**
     * Null until the first init with a usable mediaURL and again after release or releasePlayer,
     * which is why most controls check it or catch the failure.
     */
    private SimpleExoPlayer exoPlayer;
    private Bundle podcastEpisode;

    /**
     * This class keeps no playlist; next, prev and shuffle only forward to these callbacks, and
     * init drives the ad callbacks.
     */
    public interface FS_PodcastPlayerListener {
        void onPlayerStarted();

        void onPlayerConnecting();

        void onPlayerConnectingError();

        void onPlayerBuffering();

        void onPlayerReleased();

        void onPlayerError();

        void onPlayerCompleted();

        void onPlayerPaused();

        void onPlayerSeekToPosition();

        void onChangeStream();

        void onShowAdvertisement();

        void onCloseAd();

        void onCreateAd();

        void onInterstitial();

        void onAudioFocusLoss();

        void onAudioFocusGain();

        void onPlayerPressPlayButton();

        void onPlayerPressPauseButton();

        void onFavorite(int mediaID, int userID, Boolean status);

        void onInternetConnected();

        void onInternetConnectionLoss();

        void onPlayerStopped();

        void onPlaybackStateChanged(int playbackState);

        void onShuffle();

        void onPlayNextItem();

        void onPlayPrevItem();

        void showNotification();
    }

    public FS_PodcastPlayerListener getPodcastPlayerListener() {
        return podcastPlayerListener;
    }

    public void setPodcastPlayerListener(FS_PodcastPlayerListener podcastPlayerListener) {
        this.podcastPlayerListener = podcastPlayerListener;
    }

    public void setPlayerView(PodcastPlayerView exoPlayerView) {
        this.exoPlayerView = exoPlayerView;
    }

    /**
     * Marks this as active player 2 in Config and builds the parts that init reuses. Handler()
     * binds to the calling thread's Looper, so construction needs a thread that has one.
     */
    public FS_PodcastPlayer(Context context) {
        Config.activePlayer = 2;
        getInstance = this;
        this.context = context;
        mainHandler = new Handler();

        mp3Extractor = new Mp3Extractor();
        bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        renderersFactory = PlayerUtil.buildRenderersFactory(context, false);
        // Passing true to the allocator lets it trim its memory when the player resets.
        loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, BUFFER_SEGMENT_SIZE))
                .build();

        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
        // Network factory for http(s) URLs; the file factory below serves local paths.
        dataSourceFactory = PlayerUtil.getDataSourceFactory(context);
        fileDataSourceFactory = new FileDataSource.Factory();
    }

    /**
     * Must run before init, which reads "mediaURL" from this Bundle without a null check.
     */
    public void podcastPlayerSettings(Bundle podcastEpisode) {
        this.podcastEpisode = podcastEpisode;
    }

    public void setCarMode(Boolean carMode) {
        this.carMode = carMode;
    }

    public void changeAd(Boolean status) {
        showAd = status;
    }

    /**
     * Each call closes the shared SSE client, builds a new source for the current episode and
     * starts it at playerSeekPosition in milliseconds. The player object is created once and kept.
     * The Long is unboxed by seekTo, so it must not be null.
     */
    public void init(Long playerSeekPosition) {
        if (Config.getSSE != null) {
            Config.getSSE.sseClose();
            Config.getSSE = null;
        }

        // A missing, blank, "null" or "[]" mediaURL skips everything below, so neither playback
        // nor listener callbacks happen.
        if (Config.isNotNull(podcastEpisode.getString("mediaURL", null))) {
            // The factory is picked from each episode's mediaURL, so a file and a stream can
            // follow each other on the same player.
            DataSource.Factory episodeDataSourceFactory = Config.hasURL(podcastEpisode.getString("mediaURL")) ? dataSourceFactory : fileDataSourceFactory;
            mediaSourceFactory = new DefaultMediaSourceFactory(episodeDataSourceFactory);
            // The builder keeps the factory from the first call, but the item source below is
            // built from the current mediaSourceFactory, so later episodes still get the right
            // network or file factory.
            if (exoPlayer == null) {
                exoPlayer = new SimpleExoPlayer.Builder(context, renderersFactory)
                        .setMediaSourceFactory(mediaSourceFactory)
                        .setTrackSelector(trackSelector)
                        .setLoadControl(loadControl)
                        .setBandwidthMeter(new DefaultBandwidthMeter.Builder(context).build())
                        .setHandleAudioBecomingNoisy(true)
                        .setSeekParameters(SeekParameters.CLOSEST_SYNC)
                        .build();
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MUSIC).build();
                // Passing false means the player does not manage audio focus itself;
                // audioFocusLoss and audioFocusGain are the hooks for that.
                exoPlayer.setAudioAttributes(audioAttributes, false);

                // setPlayerView must have run before the first init, or this call throws.
                exoPlayerView.requestFocus();
                exoPlayerView.setPlayer(exoPlayer);
            }
            MediaItem mediaItem = null;
            String mediaURL = podcastEpisode.getString("mediaURL");
            if (!Config.isNotNull(mediaURL)) {
                return;
            } else if (Config.hasURL(mediaURL))
                mediaItem = MediaItem.fromUri(Uri.parse(mediaURL));
            else
                mediaItem = MediaItem.fromUri(Uri.fromFile(new File(mediaURL)));
            if (mediaItem == null) {
                return;
            }
            MediaSource itemSource = mediaSourceFactory.createMediaSource(mediaItem);
            // Wraps the single item in a concatenating source even though only one episode is
            // played at a time.
            mediaSource = new ConcatenatingMediaSource(itemSource);

            // The source is set and prepared before seeking, so the seek applies to the new
            // episode and play starts from that position.
            exoPlayer.setMediaSource(mediaSource);
            exoPlayer.prepare();
            exoPlayer.seekTo(playerSeekPosition);
            exoPlayer.setPlayWhenReady(true);

            // The current ad always closes. A new banner or interstitial is requested only when
            // showAd is false, car mode is off and Config reports no throttled connection, e.g.
            // showAd false with banner on and interstitial off gives onCreateAd only.
            podcastPlayerListener.onCloseAd();
            if (!showAd && !carMode && !getHasThrottleConnection()) {
                if (getHasBanner()) podcastPlayerListener.onCreateAd();
                if (getHasInterstitial()) podcastPlayerListener.onInterstitial();
            }
        }
    }

    /**
     * Reports connectivity through the listener, calling onInternetConnectionLoss when offline and
     * onInternetConnected otherwise; any exception is ignored.
     */
    private void playerLoadError() {
        try {
            if (!NetworkUtil.isOnline(context)) {
                podcastPlayerListener.onInternetConnectionLoss();
            } else if (NetworkUtil.isOnline(context)) {
                podcastPlayerListener.onInternetConnected();
            }
        } catch (Exception ex) {
        }
    }

    public void startPlayer(Long playerSeekPosition) {
        init(playerSeekPosition);
    }

    /**
     * Returns 0 when there is no player or the query throws.
     */
    public long getCurrentPosition() {
        long currentPosition = 0;
        if (exoPlayer != null) {
            try {
                currentPosition = exoPlayer.getCurrentPosition();
            } catch (Exception ex) {
            }
        }
        return currentPosition;
    }

    /**
     * Returns 0 without a player; with one it passes through ExoPlayer's value, which is
     * C.TIME_UNSET while the length is unknown.
     */
    public long getDuration() {
        if (exoPlayer != null) {
            return exoPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Reports playWhenReady, so it is true while buffering or paused by loss of the stream and
     * false with no player.
     */
    public Boolean getPlaying() {
        if (exoPlayer != null) {
            return exoPlayer.getPlayWhenReady();
        }
        return false;
    }

    /**
     * Loads only when interstitials are enabled, showAd is false and the episode has both
     * "adInterstitial" and "sanitizedUrl". The shared AdConfig ad is created once and its unit ID
     * is set only while unset, so a later episode's unit ID does not replace the first one.
     */
    public void interstitial() {
        if (getHasInterstitial() && !showAd && podcastEpisode != null && podcastEpisode.getString("adInterstitial", null) != null && podcastEpisode.getString("sanitizedUrl", null) != null) {
            if (AdConfig.fsInterstitialAd == null)
                AdConfig.fsInterstitialAd = new FS_InterstitialAd(context);
            if (AdConfig.fsInterstitialAd.unitID == null)
                AdConfig.fsInterstitialAd.setAdUnitID(podcastEpisode.getString("adInterstitial", ""));
            AdConfig.fsInterstitialAd.loadAd("active_show", podcastEpisode.getString("sanitizedUrl", ""), "user");
        }
    }

    /**
     * Stored for callers only; nothing in this class reads it.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }


    public void shuffle() {
        podcastPlayerListener.onShuffle();
    }

    /**
     * Does nothing when no player exists; otherwise it always resumes playback after the seek.
     */
    public void seekTo(long positionMs) {
        if (exoPlayer != null) {
            // The value goes straight to exoPlayer.seekTo, which takes milliseconds, after
            // clamping to [0, duration]. So -500 becomes 0, and 90000 on a 60000 ms episode
            // becomes 60000. While the duration is unknown only the lower bound applies.
            long contentPosition = getDuration() == C.TIME_UNSET ? Math.max(0, positionMs) : Math.min(Math.max(0, positionMs), getDuration());
            exoPlayer.seekTo(contentPosition);
            exoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Resumes an existing player, or builds and starts one through init. If resuming throws, a
     * fresh start is tried only when there is still no player.
     */
    public void play(Long playerSeekPosition) {
        try {
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(true);
            } else {
                startPlayer(playerSeekPosition);
            }
        } catch (Exception ex) {
            if (exoPlayer == null) {
                startPlayer(playerSeekPosition);
            }
        }
    }

    /**
     * Keeps the position so play can resume it; with no player the exception is ignored.
     */
    public void pause() {
        try {
            exoPlayer.setPlayWhenReady(false);
        } catch (Exception ex) {
        }
    }

    /**
     * Leaves the player idle rather than released; init prepares it again. With no player the
     * exception is swallowed before the flag and onPlayerStopped run.
     */
    public void stop() {
        try {
            exoPlayer.stop();
            exoPlayer.setPlayWhenReady(false);

            setPlayerStopped(true);
            getPodcastPlayerListener().onPlayerStopped();
        } catch (Exception ex) {
        }
    }

    /**
     * Frees the player but keeps the view, so the next init builds a new player and attaches it to
     * that same view. The listener is told even if there was no player.
     */
    public void releasePlayer() {
        try {
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
                exoPlayer.stop();
                exoPlayer.release();

                exoPlayer = null;
            }
            podcastPlayerListener.onPlayerReleased();
        } catch (Exception ex) {
        }
    }

    /**
     * Like releasePlayer, but also drops the view, so setPlayerView must run again before the next
     * init.
     */
    public void release() {
        try {
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
                exoPlayer.stop();
                exoPlayer.release();

                exoPlayer = null;
            }
            if (exoPlayerView != null) exoPlayerView = null;
            podcastPlayerListener.onPlayerReleased();
        } catch (Exception ex) {
        }
    }

    /**
     * Pauses without marking it as a user pause, so pressPause stays false.
     */
    public void audioFocusLoss() {
        try {
            exoPlayer.setPlayWhenReady(false);

            setPressPause(false);

        } catch (Exception ex) {
        }
    }

    /**
     * Resumes the player or, if it was released, starts one from playerSeekPosition; then clears
     * pressPause.
     */
    public void audioFocusGain(Long playerSeekPosition) {
        try {
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(true);
            } else {
                startPlayer(playerSeekPosition);
            }
            setPressPause(false);
        } catch (Exception ex) {
        }
    }

    public void next() {
        podcastPlayerListener.onPlayNextItem();
    }

    public void prev() {
        podcastPlayerListener.onPlayPrevItem();
    }

    /**
     * Writes global Config state, so every reader of Config.language sees the change.
     */
    public void setLanguage(String language) {
        Config.language = language;
    }

    public void setRegion(String region) {
        Config.region = region;
    }

    /**
     * Read by init when deciding whether to request ads.
     */
    public Boolean getHasThrottleConnection() {
        return Config.hasThrottleConnection;
    }

    public void setHasThrottleConnection(Boolean hasThrottleConnection) {
        Config.hasThrottleConnection = hasThrottleConnection;
    }

    public Boolean getHasInterstitial() {
        return hasInterstitial;
    }

    public void setHasInterstitial(Boolean hasInterstitial) {
        this.hasInterstitial = hasInterstitial;
    }

    public Boolean getHasBanner() {
        return hasBanner;
    }

    public void setHasBanner(Boolean hasBanner) {
        this.hasBanner = hasBanner;
    }

    public Boolean getPressPause() {
        return pressPause;
    }

    public void setPressPause(Boolean pressPause) {
        this.pressPause = pressPause;
    }

    public Boolean getPlayerStopped() {
        return playerStopped;
    }

    public void setPlayerStopped(Boolean playerStopped) {
        this.playerStopped = playerStopped;
    }

    /**
     * These setters only forward to Config statics and keep no copy in this instance.
     */
    public void setViewOrientation(int orientation) {
        Config.viewOrientation = orientation;
    }

    public void setItemHeight(int height) {
        Config.itemHeight = height;
    }

    public void setServiceURL(String serviceURL) {
        Config.serviceURL = serviceURL;
    }

    public void setTablet(Boolean tablet) {
        Config.isTablet = tablet;
    }

    public String getTargetingParamsOperating() {
        return targetingParamsOperating;
    }

    public void setTargetingParamsOperating(String targetingParamsOperating) {
        this.targetingParamsOperating = targetingParamsOperating;
    }

    public String getTargetingParamsDist() {
        return targetingParamsDist;
    }

    public void setTargetingParamsDist(String targetingParamsDist) {
        this.targetingParamsDist = targetingParamsDist;
    }

    public String getParamsAge() {
        return paramsAge;
    }

    public void setParamsAge(String paramsAge) {
        this.paramsAge = paramsAge;
    }

    public String getParamsGender() {
        return paramsGender;
    }

    public void setParamsGender(String paramsGender) {
        this.paramsGender = paramsGender;
    }

    /**
     * Returns this same instance, not getInstance, which may point to a newer player.
     */
    public FS_PodcastPlayer getPlayer() {
        return this;
    }
}
