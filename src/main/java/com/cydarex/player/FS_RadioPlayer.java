/*
 * Drives one ExoPlayer for live radio and reports playback, ad and cue-point events through a
 * single FS_RadioPlayerListener. The stream URL is built either from a mount-point lookup (when
 * getTritonProvision() is true) or read straight from the station Bundle. A typical start runs
 * startPlayer() into fetchMountPoints(). Then startPlayerTask() picks an AAC mount,
 * setMountPoints() builds the URL and calls init(), init() builds the player once and hands
 * control to playerAds(), and the ad branches end in play(), which prepares the URL. Station data,
 * mounts, the chosen mount, the play mount, the cue point and the SSE connection live in static
 * Config and AdConfig fields, so every instance and caller sees the same values. The listener and
 * the RadioPlayerView must be set before init(), because init() and playerAds() use both without
 * null checks.
 */
package com.cydarex.player;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.cydarex.player.ads.AdConfig;
import com.cydarex.player.ads.FS_AdRequestBuilder;
import com.cydarex.player.ads.FS_InterstitialAd;
import com.cydarex.player.ads.FS_InterstitialCarModeView;
import com.cydarex.player.connection.CConfig;
import com.cydarex.player.connection.getXMLMountPoints;
import com.cydarex.player.custom.TaskKillableRunnable;
import com.cydarex.player.model.Mount;
import com.cydarex.player.model.MountPoints;
import com.cydarex.player.process.AsyncResponse;
import com.cydarex.player.process.TaskRunner;
import com.cydarex.player.receiver.NetworkUtil;
import com.cydarex.player.view.RadioPlayerView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.util.ArrayList;
import java.util.UUID;

public class FS_RadioPlayer {

    /**
     * Overwritten by each constructor call, so it always points at the most recently built
     * instance.
     */
    public static FS_RadioPlayer getInstance;
    public SimpleExoPlayer exoPlayer;
    /**
     * Set to true when any interstitial starts and not cleared when it closes. While it stays
     * true, playerAds() skips the preroll routing and the preroll methods fall through to their
     * no-ad branch, until setShowInterstitial(false) or an ad error resets it.
     */
    public Boolean showInterstitial = false;
    /**
     * True while the player holds the audio ad from playAudioAd(). play(), pause() and complete()
     * branch on it to resume the ad or to go back to the stream.
     */
    public Boolean hasAudioAd = false;
    private String targetingParamsOperating = null;
    private String targetingParamsDist = null;
    private String paramsAge = null;
    private String paramsGender = null;
    private Boolean isSBMPlayer = true;
    private getXMLMountPoints xmlMountPoints;
    private Context context;
    private RadioPlayerView exoPlayerView;
    private ExtractorsFactory extractorsFactory;
    private DataSource.Factory dataSourceFactory;
    private TrackSelector trackSelector;
    private AdaptiveTrackSelection.Factory trackSelectionFactory;
    private LoadControl loadControl;
    private BandwidthMeter bandwidthMeter;
    private RenderersFactory renderersFactory;
    private MediaSource mediaSource;
    private MediaSourceFactory mediaSourceFactory;
    private FS_RadioPlayerListener radioPlayerListener;
    private Bundle carModeAd;
    /**
     * When true, the URL comes from the mount-point lookup, and targeting parameters are appended
     * in init(). When false, streamURL and sbmURL come from the stations Bundle, and only then is
     * ID3 title metadata handled.
     */
    private Boolean isTritonProvision = true;
    private Boolean isSeekable = false;
    private Boolean hasFSPreroll = true;
    private Boolean hasTritonPreroll = true;
    private Boolean hasInterstitial = true;
    private Boolean hasBanner = true;
    private Boolean hasSyncBanner = true;
    private Boolean hascarModeAd = true;
    private Boolean hasExtraQuery = true;
    private Boolean hasCuepoint = true;
    private String tritonPrerollHostURL = null;
    /**
     * When true, startPlayer() only pauses, startPlayerTask() and setMountPoints() start nothing,
     * and playerAds() skips all ad routing and calls play() directly.
     */
    private Boolean pressPause = false;
    private Boolean playerStopped = false;
    /**
     * Index into the active mount's mount-point list. The value -1 means none has been chosen, and
     * setMountPoints() increments before use, so the first host tried is index 0.
     */
    private int activeMountPointsPosition = -1;
    /**
     * A random UUID sent as the sbmid query value on both the stream URL and the SBM URL.
     * changeSBMID() replaces it on every init() that rebuilds the URL.
     */
    private String sbmID = null;
    private String streamURL = null;
    private String sbmURL = null;
    private String stationID = "0";
    private int state;
    private Boolean radioPause = false;
    private Boolean loginUser = false;
    private Boolean carMode = false;
    private Bundle currentCuePoint = null;
    /**
     * Stays true until the first cue point reaches the UI thread, so that first cue point does not
     * release a sync banner.
     */
    private Boolean firstCuePoint = true;
    private Handler mainHandler;
    /**
     * Holds the last title text seen, so repeated metadata carrying the same title does not notify
     * the listener again.
     */
    private String metadataValue = null;
    private int BUFFER_SEGMENT_SIZE = C.DEFAULT_BUFFER_SEGMENT_SIZE;
    /**
     * Counts re-parses for the same station in fetchMountPoints(). It is reset to 0 on a station
     * change, and the tenth attempt reports a connection error instead of parsing.
     */
    private int mountPointsCalls = 0;

    /**
     * Builds the bandwidth meter, renderers, load control, track selector, data source and
     * extractors that init() later combines into a player. No ExoPlayer exists until init() runs.
     */
    public FS_RadioPlayer(Context context) {
        Config.activePlayer = 1;
        getInstance = this;
        this.context = context;
        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on a thread that has one, such as the main thread.
        mainHandler = new Handler();
        bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        renderersFactory = new DefaultRenderersFactory(this.context);
        renderersFactory = PlayerUtil.buildRenderersFactory(context, false);
        // Trim-on-reset is enabled, so allocator memory is given back when the player stops or
        // resets, and each allocation uses BUFFER_SEGMENT_SIZE bytes.
        loadControl = new DefaultLoadControl.Builder().setAllocator(new DefaultAllocator(true, BUFFER_SEGMENT_SIZE)).build();
        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
        dataSourceFactory = PlayerUtil.getDataSourceFactory(context);
        extractorsFactory = new DefaultExtractorsFactory();
    }

    public void setRadioPlayerListener(FS_RadioPlayerListener radioPlayerListener) {
        this.radioPlayerListener = radioPlayerListener;
    }

    public FS_RadioPlayerListener getRadioPlayerListener() {
        return radioPlayerListener;
    }

    /**
     * Stores the Bundle in Config.stations. The keys read elsewhere in this class are name,
     * streamURL, sbmURL, mount, mountHQ, mountLQ, adBanner, adInterstitial, sanitizedUrl, id,
     * triggeredBy and vastID.
     */
    public void radioPlayerSettings(Bundle stations) {
        setStations(stations);
    }

    public void setRadioPlayerView(RadioPlayerView exoPlayerView) {
        this.exoPlayerView = exoPlayerView;
    }

    public void setLoginUser(Boolean loginUser) {
        this.loginUser = loginUser;
    }

    public void setCarMode(Boolean carMode) {
        this.carMode = carMode;
    }

    public void setShowInterstitial(Boolean showInterstitial) {
        this.showInterstitial = showInterstitial;
    }

    /**
     * Builds and configures the player only on the first call after construction or release. Later
     * calls, while exoPlayer is non-null, go straight to play(), which prepares the current URL
     * again.
     */
    public void init() {

        if (exoPlayer == null) {

            // Rebuilds both URLs on the current host index with a fresh sbmid whenever a stream
            // URL and Config.playMount are already set. Every init() therefore sends a new sbmid,
            // even right after setMountPoints().
            changeStreamURL();
            // In this mode the URL already ends with "?sbmid=...", as built by setMountPoints() or
            // changeStreamURL(), which is why each extra parameter starts with "&".
            if (getTritonProvision()) {
                if (getStations() != null && getStations().getString("name", null) != null) {
                    // Turkish letters are folded before uppercasing, and lowercase "i" is replaced
                    // first so a Turkish default locale cannot turn it into "İ". For example,
                    // "Şişli" becomes "SISlI" and then "SISLI", then form-encoded. This branch appends
                    // with "&", so the URL must already have a query string.
                    setStreamURL(getStreamURL() + "&station_name=" + CConfig.convertToUTF8(getStations().getString("name", "")
                            .replace("ü", "U")
                            .replace("Ü", "U")
                            .replace("ş", "S")
                            .replace("Ş", "S")
                            .replace("i", "I")
                            .replace("İ", "I")
                            .replace("ö", "O")
                            .replace("Ö", "O")
                            .replace("ğ", "G")
                            .replace("Ğ", "G")
                            .replace("ç", "C")
                            .replace("Ç", "C")
                            .toUpperCase()));
                }
                setStreamURL(getStreamURL() + "&station_broadcaster=" + context.getResources().getString(R.string.broadcaster));
                // Targeting values are appended as given, without encoding, so callers must pass
                // query-safe strings; a null value is simply left out.
                if (getTargetingParamsOperating() != null) {
                    setStreamURL(getStreamURL() + "&ttag=" + getTargetingParamsOperating());
                }

                if (getTargetingParamsDist() != null) {
                    setStreamURL(getStreamURL() + "&dist=" + getTargetingParamsDist());
                }

                if (getParamsAge() != null) {
                    setStreamURL(getStreamURL() + "&age=" + getParamsAge());
                }

                if (getParamsGender() != null) {
                    setStreamURL(getStreamURL() + "&gender=" + getParamsGender());
                }
            } else {
                // Without provisioning, getStations() must be non-null and hold streamURL, or the
                // ".m3u8" check just below fails on a null URL.
                setStreamURL(getStations().getString("streamURL", null));
                setSbmURL(getStations().getString("sbmURL", null));
            }

            // The factory is fixed when the player is built. Any URL containing ".m3u8" anywhere
            // gets HLS with chunkless preparation, and anything else gets progressive loading that
            // checks whether to keep loading every 512 * 1024 = 524288 bytes. Switching type needs
            // releasePlayer() and a new init().
            if (getStreamURL().contains(".m3u8")) {
                mediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory)
                        .setAllowChunklessPreparation(true)
                        .setExtractorFactory(new DefaultHlsExtractorFactory());
            } else {
                mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory).setContinueLoadingCheckIntervalBytes(512 * 1024);
            }

            exoPlayer = new SimpleExoPlayer.Builder(context, renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .build();
            AudioAttributes.Builder builder = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MUSIC);
            // Passing false leaves audio focus unmanaged by ExoPlayer, so audioFocusLoss() and
            // audioFocusGain() must be called from outside to pause and resume.
            exoPlayer.setAudioAttributes(builder.build(), false);
            exoPlayerView.requestFocus();
            // exoPlayerView must be set by setRadioPlayerView() before this point, because it is
            // used without a null check.
            exoPlayerView.setPlayer(exoPlayer);
            exoPlayer.addListener((new Player.Listener() {

                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {
                    Object manifest = exoPlayer.getCurrentManifest();
                    if (manifest != null) {
                        HlsManifest hlsManifest = (HlsManifest) manifest;
                    }
                }

                // Reacts only without provisioning. The first metadata entry is read as a
                // TextInformationFrame, and any other entry type throws a ClassCastException that
                // the empty catch swallows, so such events are ignored.
                @Override
                public void onMetadata(Metadata metadata) {

                    if (getTritonProvision())
                        return;

                    try {
                        if (metadata != null) {
                            if (metadata.length() > 0 && metadata.get(0) != null) {
                                if (((TextInformationFrame) metadata.get(0)).value != null) {

                                    // Only notify when the track title has changed
                                    if (metadataValue == null || !metadataValue.equals(((TextInformationFrame) metadata.get(0)).value)) {
                                        metadataValue = ((TextInformationFrame) metadata.get(0)).value;
                                        // The listener gets no value; it is only told that the
                                        // title differs from the last one seen.
                                        FS_RadioPlayer.this.getRadioPlayerListener().getCurrentSong();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                }

            }));
            // Preparation is not started here. It happens when the ad routing reaches play(),
            // directly or through the listener.
            playerAds();
        } else {
            play();
        }
    }

    /**
     * Any failure here, such as an unusable URL, falls back to startPlayer(), which may re-enter
     * init() or fetchMountPoints().
     */
    public void preparePlayer() {
        try {
            exoPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(getStreamURL())));
            exoPlayer.prepare();
        } catch (Exception e) {
            startPlayer();
        }
    }

    /**
     * Asks the listener for extra query data first, then picks one path. Outside car mode without
     * a user pause it closes the previous ad, may create a banner, and routes the preroll. In car
     * mode it shows the car ad. Otherwise it plays at once.
     */
    public void playerAds() {

        if (getHasExtraQuery()) {
            getRadioPlayerListener().onExtraQuery();
        }

        if (!carMode && !getPressPause()) {
            getRadioPlayerListener().onCloseAd();
            if (getHasBanner() && getStations() != null && getStations().getString("adBanner", null) != null) {
                getRadioPlayerListener().onCreateAd();
            }

            // With an interstitial already showing, this branch starts nothing, and playback is
            // left to that ad's close handler.
            if (!showInterstitial) {
                // Preroll priority is the on-demand preroll, then the custom preroll, then direct
                // play followed by an optional interstitial. Only that last branch starts playback
                // from this method.
                if (getHasTritonPreroll()) {
                    getRadioPlayerListener().onTritonOnDemandInterstitial();
                } else if (getHasFSPreroll()) {
                    getRadioPlayerListener().onCustomInterstitial();
                } else {
                    if (!getPlaying()) {
                        play();
                    }
                    if (getHasInterstitial()) {
                        getRadioPlayerListener().onInterstitial();
                    }
                }

            }
        } else if (carMode && !getPressPause() && getHascarModeAd()) {
            getRadioPlayerListener().onCarModeAd();
        } else {
            play();
        }
    }

    /**
     * Three outcomes depend on connectivity and playWhenReady. Online but not set to play triggers
     * reset() and a new mount lookup. Offline reports connection loss. Online while set to play
     * reports that the connection is back. The third check is reached only when the device is
     * online.
     */
    private void playerLoadError() {

        try {
            if (NetworkUtil.isOnline(context) && !exoPlayer.getPlayWhenReady()) {
                reset();
            } else if (!NetworkUtil.isOnline(context)) {
                radioPlayerListener.onInternetConnectionLoss();
            } else if (NetworkUtil.isOnline(context)) {
                radioPlayerListener.onInternetConnected();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Only provisioned mode refetches; the new Config.streamQuality is applied when
     * setMountPoints() next picks mountHQ, mount or mountLQ.
     */
    public void changeStreamQuality() {
        if (getTritonProvision()) {
            fetchMountPoints();
        }
    }

    /**
     * The ad uses its own progressive source, set directly instead of through the init() factory,
     * so it loads even when the stream itself is HLS. exoPlayer must already exist.
     */
    public void playAudioAd(String url) {
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
        hasAudioAd = true;
        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(mediaItem);
        exoPlayer.setMediaSource(mediaSource);
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * Three outcomes: a loaded ad resumes and is reported as STATE_READY; an existing player that
     * is not set to play, or is leaving an ad, prepares the stream URL again; anything else, such
     * as a null player or one already playing, goes to startPlayer(), which pauses first and
     * restarts.
     */
    public void play() {
        try {
            if (hasAudioAd && mediaSource != null) {
                exoPlayer.setPlayWhenReady(true);
                getRadioPlayerListener().onPlaybackStateChanged(Player.STATE_READY);
            } else {
                // Clears the ad impression list whenever playback goes back to the stream.
                AdConfig.impressionArrayList = null;
                if (exoPlayer != null && (!getPlaying() || hasAudioAd)) {
                    hasAudioAd = false;
                    preparePlayer();
                    exoPlayer.setPlayWhenReady(true);

                } else {
                    hasAudioAd = false;
                    startPlayer();
                }
            }

        } catch (Exception e) {
            // Only a missing player triggers the fallback; other failures leave the state as it
            // was.
            if (exoPlayer == null) {
                startPlayer();
            }
        }
    }

    /**
     * Does nothing unless playWhenReady is set. For the stream, stop() drops the loaded media, so
     * the next play() prepares it again; an ad stays prepared so play() can resume it, and the
     * listener sees STATE_BUFFERING.
     */
    public void pause() {
        try {
            if (getPlaying()) {
                exoPlayer.setPlayWhenReady(false);
                if (!hasAudioAd) {
                    exoPlayer.stop();
                } else {
                    getRadioPlayerListener().onPlaybackStateChanged(Player.STATE_BUFFERING);
                }
                getRadioPlayerListener().onPlayerPaused();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Closes and clears the shared SSE connection before stopping. An exception, such as a null
     * player, is swallowed before playerStopped is set or the listener is told.
     */
    public void stop() {
        try {
            if (Config.getSSE != null) {
                Config.getSSE.sseClose();
            }
            Config.getSSE = null;
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            setPlayerStopped(true);
            getRadioPlayerListener().onPlayerStopped();
        } catch (Exception ignored) {

        }
    }

    /**
     * Same steps as stop() but without notifying the listener, so the ad flow can take over
     * without a stopped event.
     */
    public void stopForAd() {
        try {
            if (Config.getSSE != null) {
                Config.getSSE.sseClose();
            }
            Config.getSSE = null;
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            setPlayerStopped(true);
        } catch (Exception ignored) {

        }
    }

    /**
     * Stops the stream and, in provisioned mode, fetches mount points again; without provisioning
     * playback stays stopped. The listener's onShuffle() is not called here.
     */
    public void shuffle() {

        try {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            setPlayerStopped(true);
            if (getTritonProvision()) {
                fetchMountPoints();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * When an ad ends, clearing mediaSource makes play() take its stream branch, and because
     * hasAudioAd is still true it prepares the stream URL again. For example, a 30-second preroll
     * finishing leads straight back into the live stream.
     */
    public void complete() {

        if (hasAudioAd) {
            mediaSource = null;
            play();
        } else {
            getRadioPlayerListener().onPlayerCompleted();
        }
    }

    public void audioFocusLoss() {

        try {
            pause();
            // Clearing pressPause keeps a focus loss from counting as a user pause, so a later
            // audioFocusGain() or startPlayer() is not blocked.
            setPressPause(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Resumes an existing player only if it is not set to play; with no player it goes through the
     * full startPlayer() path.
     */
    public void audioFocusGain() {

        try {
            if (exoPlayer != null) {
                if (!getPlaying()) {
                    play();
                }
            } else {
                startPlayer();
            }

            setPressPause(false);
        } catch (Exception ignored) {
        }

    }

    /**
     * Closes the shared SSE connection, then runs fetchMountPoints() through TaskRunner. The
     * Thread is only passed as a runnable and is never started itself. Listener calls made by
     * fetchMountPoints() can therefore arrive off the main thread.
     */
    public void reset() {

        if (Config.getSSE != null) {
            Config.getSSE.sseClose();
        }
        Config.getSSE = null;
        Thread task = new Thread() {
            public void run() {
                fetchMountPoints();
            }
        };

        new TaskRunner().executeAsync(new TaskKillableRunnable(task, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {

            }
        }));
    }

    public void next() {
        getRadioPlayerListener().onPlayNextItem();
    }

    public void prev() {
        getRadioPlayerListener().onPlayPrevItem();
    }

    /**
     * Reflects playWhenReady, not audible output, so it is also true while the player is buffering
     * or idle with play requested.
     */
    public Boolean getPlaying() {
        if (exoPlayer != null) {
            return exoPlayer.getPlayWhenReady();
        } else {
            return false;
        }
    }

    /**
     * Always 0, since a position is never tracked for the live stream.
     */
    public long getCurrentPosition() {
        return 0;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * Clears Config.sendCuepointForSameTrackID on every start. A user pause turns the call into a
     * pause. Otherwise any current playback is paused before provisioned mode refetches mounts or
     * plain mode calls init().
     */
    public void startPlayer() {
        Config.sendCuepointForSameTrackID = false;
        if (!getPressPause()) {
            if (getPlaying()) {
                pause();
            }
            if (getTritonProvision()) {
                fetchMountPoints();
            } else {
                init();
            }
        } else {
            pause();
        }
    }

    /**
     * Clears the active mount, then picks the first mount whose name contains "AAC".
     * SparseArray.get(i) looks up keys 0 to size()-1, so mounts stored under other keys are not
     * seen.
     */
    public void startPlayerTask() {
        setActiveMount(null);
        setActiveMountPointsPosition(-1);
        if (getMountSparseArray() != null && getMountSparseArray().size() > 0) {
            // A new sbmid is made only when mounts exist; with none, the earlier sbmid stays.
            changeSBMID();
            for (int i = 0; i < getMountSparseArray().size(); i++) {
                if (getMountSparseArray().get(i) != null &&
                        getMountSparseArray().get(i).getMountName().contains("AAC")) {
                    setActiveMount(getMountSparseArray().get(i));
                    break;
                }
            }
        }

        if (getTritonProvision()) {
            if (getActiveMount() != null && !getPressPause()) {
                setMountPoints();
            } else {
                // No AAC mount means another fetch, which counts toward the limit of 10 attempts
                // in fetchMountPoints().
                if (!getPressPause()) {
                    fetchMountPoints();
                }
            }
        } else {
            init();
        }
    }

    /**
     * Tells the listener first, then takes one of two paths. A mount name that passes
     * Config.isNotNull and differs from Config.selectedRadioName, or arrives when that name fails
     * the check, counts as a new station: all mount state is cleared, any running lookup is
     * cancelled, and a new getXMLMountPoints is built. Otherwise the existing lookup parses again.
     */
    private void fetchMountPoints() {
        final String mount = getStations().getString("mount", null);

        getRadioPlayerListener().onPreparedPlayer();

        // getStations() must be non-null here, since the Bundle is read without a check before
        // this test.
        if ((Config.isNotNull(mount) && !Config.isNotNull(Config.selectedRadioName)) || (Config.isNotNull(mount) && Config.isNotNull(Config.selectedRadioName) && !mount.equals(Config.selectedRadioName))) {
            mountPointsCalls = 0;
            setHasThrottleConnection(false);
            setMountSparseArray(null);
            setActiveMount(null);
            setActiveMountPointsPosition(-1);
            if (xmlMountPoints != null) {
                xmlMountPoints.cancelTask();
            }
            xmlMountPoints = new getXMLMountPoints(context, mount);
        } else {
            if (xmlMountPoints != null) {
                mountPointsCalls++;
                // The counter rises before the test, so attempts 1 through 9 parse again and the
                // tenth and later report onPlayerConnectionError(). With no lookup object yet,
                // nothing happens at all.
                if (mountPointsCalls < 10) {
                    xmlMountPoints.xmlParse();
                } else {
                    getRadioPlayerListener().onPlayerConnectionError();
                }
            }
        }
    }

    private void changeStreamURL() {
        if (Config.isNotNull(getStreamURL()) && Config.isNotNull(Config.playMount)) {
            changeSBMID();
            setStreamURL("https://" + getActiveMount().getMountPoints().get(activeMountPointsPosition).getIp() + "/" + Config.playMount + "AAC_SC?sbmid=" + getSbmID());
            setSbmURL("https://" + getActiveMount().getMountPoints().get(activeMountPointsPosition).getIp() + "/" + Config.playMount + "AAC_SBM?sbmid=" + getSbmID());
        }
    }

    /**
     * The cue point is stored globally before dispatch, so setSyncBanner() and the UI-thread task
     * read the same Config.cuePoint.
     */
    public void setCuePoint(Bundle cuePoint) {

        Config.cuePoint = cuePoint;


        setPlayerItems();
    }

    /**
     * Dispatches only when a view is attached. context must be an Activity because it is cast to
     * one to reach the UI thread. The task reads Config.cuePoint when it runs, so a newer cue
     * point stored before then replaces the older one in the delivery.
     */
    public void setPlayerItems() {
        if (Config.cuePoint != null) {

            if ((currentCuePoint = Config.cuePoint) != null) {
                if (exoPlayerView != null) {

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // From the second cue point on, an existing sync banner is released
                            // before the new cue point is announced.
                            if (!firstCuePoint) {
                                if (AdConfig.syncBannerAd != null) {
                                    getRadioPlayerListener().onReleaseSyncBanner();
                                }
                            }
                            if (firstCuePoint) {
                                firstCuePoint = false;
                            }
                            getRadioPlayerListener().onCuePointReceived(Config.cuePoint);
                        }
                    });
                }
            }
        }
    }

    /**
     * Does nothing in car mode, when sync banners are off, or without a cue point. The listener
     * calls run on a TaskRunner task in release, show, load order, so the listener must handle
     * being called off the main thread.
     */
    public void setSyncBanner() {
        if (!carMode && getHasSyncBanner()) {
            if (Config.cuePoint != null) {
                Thread task = new Thread() {
                    public void run() {
                        if (AdConfig.syncBannerAd != null) {
                            getRadioPlayerListener().onReleaseSyncBanner();
                        }
                        getRadioPlayerListener().onShowAdvertisement();
                        getRadioPlayerListener().onLoadSyncBanner(Config.cuePoint);
                    }
                };
                new TaskRunner().executeAsync(new TaskKillableRunnable(task, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {

                    }
                }));
            }
        }
    }

    /**
     * Requests a VAST audio preroll keyed by the station's mount name with a 300x250 banner. It
     * runs only when prerolls are on, a non-blank host is set and no interstitial is showing;
     * otherwise it falls back to the custom preroll, or to playing followed by the interstitial.
     */
    public void setTritonOnDemandInterstitial() {
        if (getHasTritonPreroll() && getTritonPrerollHostURL() != null && !getTritonPrerollHostURL().trim().equals("") && !showInterstitial) {
            // radioPause becomes true only when the ad really starts, so a close without a start
            // does not resume playback.
            radioPause = false;
            AdConfig.fsInterstitialAd = new FS_InterstitialAd(context);
            String mount = getStations().getString("mount", "");

            final FS_AdRequestBuilder adRequestBuilder = new FS_AdRequestBuilder(context);
            adRequestBuilder.enableLocationTracking(true);
            adRequestBuilder.setHost(getTritonPrerollHostURL().trim());
            adRequestBuilder.addQueryParameter(FS_AdRequestBuilder.STATION_NAME, mount.trim());
            adRequestBuilder.addQueryParameter(FS_AdRequestBuilder.ASSET_TYPE, FS_AdRequestBuilder.ASSET_TYPE_VALUE_AUDIO);
            adRequestBuilder.addQueryParameter(FS_AdRequestBuilder.TYPE, FS_AdRequestBuilder.TYPE_VALUE_PREROLL);
            adRequestBuilder.addQueryParameter(FS_AdRequestBuilder.RENDERING_FORMAT, FS_AdRequestBuilder.RENDERING_FORMAT_VALUE_VAST);
            adRequestBuilder.addQueryParameter(FS_AdRequestBuilder.BANNERS, "300x250");

            AdConfig.fsInterstitialAd.setListener(new FS_InterstitialAd.InterstitialListener() {
                @Override
                public void onInterstitialStarted(FS_InterstitialAd ad) {

                    FS_RadioPlayer.this.radioPause = true;
                    FS_RadioPlayer.this.showInterstitial = true;
                }

                @Override
                public void onInterstitialClosed(FS_InterstitialAd ad) {
                    if (radioPause) {
                        FS_RadioPlayer.this.radioPause = false;
                        play();
                    }
                }

                @Override
                public void onInterstitialError(FS_InterstitialAd ad, int errorCode) {

                    // On error, showInterstitial is cleared so the next preroll method is not
                    // skipped, and the listener picks the fallback.
                    FS_RadioPlayer.this.showInterstitial = false;
                    FS_RadioPlayer.this.getRadioPlayerListener().onTritonInterstitial();

                }
            });
            // build() is called once for the log and again for the URL check; the ad is set only
            // if Config.hasURL accepts the result.
            Log.d("adRequestBuilder", adRequestBuilder.build());
            if (Config.hasURL(adRequestBuilder.build())) {
                AdConfig.fsInterstitialAd.setAd(adRequestBuilder);
            } else {
                FS_RadioPlayer.this.getRadioPlayerListener().onTritonInterstitial();
            }
        } else {
            if (getHasFSPreroll()) {
                getRadioPlayerListener().onCustomInterstitial();
            } else {
                play();
                getRadioPlayerListener().onInterstitial();
            }
        }
    }

    /**
     * Like the on-demand request, but keyed by the numeric vastID, which becomes "0" when that key
     * is missing, and with no banner size. Errors and rejected URLs fall back directly to the
     * custom preroll, or to playing followed by the interstitial.
     */
    public void setTritonInterstitial() {
        if (getHasTritonPreroll() && getStations() != null && getTritonPrerollHostURL() != null && !getTritonPrerollHostURL().trim().equals("") && !showInterstitial) {
            radioPause = false;
            AdConfig.fsInterstitialAd = new FS_InterstitialAd(context);

            final FS_AdRequestBuilder adRequestBuilder = new FS_AdRequestBuilder(context);
            adRequestBuilder.enableLocationTracking(true);
            adRequestBuilder.setHost(getTritonPrerollHostURL().trim());
            adRequestBuilder.addQueryParameter(FS_AdRequestBuilder.STATION_ID, String.valueOf(getStations().getInt("vastID", 0)));
            adRequestBuilder.addQueryParameter(FS_AdRequestBuilder.ASSET_TYPE, FS_AdRequestBuilder.ASSET_TYPE_VALUE_AUDIO);
            adRequestBuilder.addQueryParameter(FS_AdRequestBuilder.TYPE, FS_AdRequestBuilder.TYPE_VALUE_PREROLL);
            adRequestBuilder.addQueryParameter(FS_AdRequestBuilder.RENDERING_FORMAT, FS_AdRequestBuilder.RENDERING_FORMAT_VALUE_VAST);

            AdConfig.fsInterstitialAd.setListener(new FS_InterstitialAd.InterstitialListener() {
                @Override
                public void onInterstitialStarted(FS_InterstitialAd ad) {

                    FS_RadioPlayer.this.radioPause = true;
                    FS_RadioPlayer.this.showInterstitial = true;
                }

                @Override
                public void onInterstitialClosed(FS_InterstitialAd ad) {
                    if (radioPause) {
                        FS_RadioPlayer.this.radioPause = false;
                        play();
                    }
                }

                @Override
                public void onInterstitialError(FS_InterstitialAd ad, int errorCode) {

                    if (getHasFSPreroll()) {

                        FS_RadioPlayer.this.showInterstitial = false;
                        FS_RadioPlayer.this.getRadioPlayerListener().onCustomInterstitial();

                    } else {
                        play();
                        FS_RadioPlayer.this.getRadioPlayerListener().onInterstitial();
                    }
                }
            });
            Log.d("adRequestBuilder", adRequestBuilder.build());
            if (Config.hasURL(adRequestBuilder.build())) {
                AdConfig.fsInterstitialAd.setAd(adRequestBuilder);
            } else {
                if (getHasFSPreroll()) {

                    FS_RadioPlayer.this.getRadioPlayerListener().onCustomInterstitial();

                } else {
                    play();
                    FS_RadioPlayer.this.getRadioPlayerListener().onInterstitial();
                }
            }
        } else {
            if (getHasFSPreroll()) {
                getRadioPlayerListener().onCustomInterstitial();
            } else {
                play();
                getRadioPlayerListener().onInterstitial();
            }
        }
    }

    /**
     * Plays a preroll from a given URL. Closing it reports onCompleteFSInterstitial(false) and an
     * error reports true, so resuming playback after this ad is up to the listener rather than
     * play().
     */
    public void setCustomInterstitial(String url) {
        if (getHasFSPreroll() && Config.hasURL(url) && !showInterstitial) {
            radioPause = false;
            AdConfig.fsInterstitialAd = new FS_InterstitialAd(context);
            AdConfig.fsInterstitialAd.setListener(new FS_InterstitialAd.InterstitialListener() {
                @Override
                public void onInterstitialStarted(FS_InterstitialAd ad) {

                    FS_RadioPlayer.this.radioPause = true;
                    FS_RadioPlayer.this.showInterstitial = true;
                    FS_RadioPlayer.this.getRadioPlayerListener().onStartFSInterstitial();
                }

                @Override
                public void onInterstitialClosed(FS_InterstitialAd ad) {
                    if (radioPause) {
                        FS_RadioPlayer.this.radioPause = false;

                        FS_RadioPlayer.this.getRadioPlayerListener().onCompleteFSInterstitial(false);
                    }
                }

                @Override
                public void onInterstitialError(FS_InterstitialAd ad, int errorCode) {

                    FS_RadioPlayer.this.showInterstitial = false;
                    FS_RadioPlayer.this.getRadioPlayerListener().onCompleteFSInterstitial(true);
                }
            });
            AdConfig.fsInterstitialAd.setAd(url.trim());
        } else {
            play();
            getRadioPlayerListener().onInterstitial();
        }
    }

    /**
     * Needs both the adInterstitial and sanitizedUrl keys. The unit ID is set only on an ad object
     * that has none, so it persists until one of the preroll methods replaces
     * AdConfig.fsInterstitialAd.
     */
    public void interstitial() {
        // Skipped while an interstitial shows or when interstitials are off; unlike the preroll
        // methods it never calls play().
        if (getHasInterstitial() && !showInterstitial) {
            if (getStations() != null && getStations().getString("adInterstitial", null) != null && getStations().getString("sanitizedUrl", null) != null) {
                // The listener is told that the custom interstitial is complete before this ad
                // loads.
                this.getRadioPlayerListener().onCompleteFSInterstitial(false);
                if (AdConfig.fsInterstitialAd == null) {
                    AdConfig.fsInterstitialAd = new FS_InterstitialAd(context);
                }
                if (AdConfig.fsInterstitialAd.unitID == null) {
                    AdConfig.fsInterstitialAd.setAdUnitID(getStations().getString("adInterstitial", ""));
                }
                AdConfig.fsInterstitialAd.loadAd("active_station", String.valueOf(getStations().getString("id", "0")), getStations().getString("triggeredBy", ""));
            }
        }
    }

    /**
     * When car ads are on, constructing FS_InterstitialCarModeView with the context is all this
     * method does; otherwise the listener is told to close the car-mode ad.
     */
    public void carModeAd() {
        if (getHascarModeAd()) {
            new FS_InterstitialCarModeView(context);

        } else {
            getRadioPlayerListener().onCloseCarModeAd();
        }
    }

    /**
     * Keeps the mount and station state, so the next start can reuse them. releaseAll() also
     * clears Config.selectedRadioName, so the next fetchMountPoints() treats the station as new and
     * fetches again.
     */
    public void releasePlayer() {
        try {
            if (Config.getSSE != null) {
                Config.getSSE.sseClose();
            }
            Config.getSSE = null;
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
                exoPlayer.stop();
                exoPlayer.release();
                // A null exoPlayer makes the next init() build a new player and choose between HLS
                // and progressive again.
                exoPlayer = null;

            }

            getRadioPlayerListener().onPlayerReleased();
        } catch (Exception ignored) {

        }
    }

    /**
     * Beyond releasePlayer(), this also drops the view, clears the selected station name and
     * resets the mount state. setRadioPlayerView() must be called again before the next init().
     */
    public void releaseAll() {
        try {
            if (Config.getSSE != null) {
                Config.getSSE.sseClose();
            }
            Config.getSSE = null;
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
                exoPlayer.stop();
                exoPlayer.release();
                exoPlayer = null;
            }
            if (exoPlayerView != null) {
                exoPlayerView = null;
            }
            Config.selectedRadioName = null;
            setMountSparseArray(null);
            setActiveMount(null);
            setActiveMountPointsPosition(-1);
            getRadioPlayerListener().onPlayerReleased();
        } catch (Exception ignored) {

        }
    }

    /**
     * Each call moves to the next mount point, so repeated calls rotate through the hosts of the
     * active mount. Past the end of the list the position is reset to -1 and the recursive call
     * starts again at 0; a mount without hosts starts nothing.
     */
    private void setMountPoints() {

        if (getTritonProvision() && !getPressPause()) {
            activeMountPointsPosition++;

            if (activeMountPointsPosition > -1) {
                if (getActiveMount() != null && getActiveMount().getMountPoints() != null && getActiveMount().getMountPoints().size() > activeMountPointsPosition && getActiveMount().getMountPoints().get(activeMountPointsPosition) != null && getActiveMount().getMountPoints().get(activeMountPointsPosition).getIp() != null) {


                    // Quality 1 uses mountHQ, 2 uses mount and 3 uses mountLQ. Any other value, or
                    // a missing key, keeps the previous Config.playMount.
                    if (Config.streamQuality == 1 && Config.isNotNull(getStations().getString("mountHQ", null))) {
                        Config.playMount = getStations().getString("mountHQ", null);
                    } else if (Config.streamQuality == 2 && Config.isNotNull(getStations().getString("mount", null))) {
                        Config.playMount = getStations().getString("mount", null);
                    } else if (Config.streamQuality == 3 && Config.isNotNull(getStations().getString("mountLQ", null))) {
                        Config.playMount = getStations().getString("mountLQ", null);
                    }
                    // With no play mount, no URL is built and init() is not called.
                    if (Config.isNotNull(Config.playMount)) {
                        setStreamURL("https://" + getActiveMount().getMountPoints().get(activeMountPointsPosition).getIp() + "/" + Config.playMount + "AAC_SC?sbmid=" + getSbmID());
                        setSbmURL("https://" + getActiveMount().getMountPoints().get(activeMountPointsPosition).getIp() + "/" + Config.playMount + "AAC_SBM?sbmid=" + getSbmID());
                        Log.d("mediaURL", getStreamURL());
                        init();
                    }
                } else if (getActiveMount() != null && getActiveMount().getMountPoints() != null && getActiveMount().getMountPoints().size() >= activeMountPointsPosition) {
                    setMountPoints();
                } else if (getActiveMount() != null && getActiveMount().getMountPoints() != null && getActiveMount().getMountPoints().size() > 0 && getActiveMount().getMountPoints().size() < activeMountPointsPosition) {
                    activeMountPointsPosition = -1;
                    setMountPoints();
                }
            }

        }


    }

    private void changeSBMID() {
        // A random UUID string, so each start gets a distinct sbmid.
        setSbmID(UUID.randomUUID().toString());
    }

    /**
     * This and the other Config setters below write static fields, so the value is shared with
     * every instance and with other classes that read Config.
     */
    public void setLanguage(String language) {
        Config.language = language;
    }

    public void setRegion(String region) {
        Config.region = region;
    }

    /**
     * Read only when setMountPoints() next chooses a mount, for example after
     * changeStreamQuality().
     */
    public void setStreamQuality(int streamQuality) {
        Config.streamQuality = streamQuality;
    }

    /**
     * The targeting and profile values below are appended to the stream URL only in provisioned
     * mode, and only on the init() that builds the player.
     */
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

    public void setServiceURL(String serviceURL) {
        Config.serviceURL = serviceURL;
    }

    public Bundle getcarModeAd() {
        return carModeAd;
    }

    public void setCarModeAd(Bundle carModeAd) {
        this.carModeAd = carModeAd;
    }

    public Boolean getSBMPlayer() {
        return isSBMPlayer;
    }

    public void setSBMPlayer(Boolean SBMPlayer) {
        isSBMPlayer = SBMPlayer;
    }

    public Boolean getTritonProvision() {
        return isTritonProvision;
    }

    public void setTritonProvision(Boolean tritonProvision) {
        isTritonProvision = tritonProvision;
    }

    public Boolean getSeekable() {
        return isSeekable;
    }

    public void setSeekable(Boolean seekable) {
        isSeekable = seekable;
    }

    public void setTablet(Boolean tablet) {
        Config.isTablet = tablet;
    }

    public Boolean getHasFSPreroll() {
        return hasFSPreroll;
    }

    public void setHasFSPreroll(Boolean hasFSPreroll) {
        this.hasFSPreroll = hasFSPreroll;
    }

    public Boolean getHasTritonPreroll() {
        return hasTritonPreroll;
    }

    public void setHasTritonPreroll(Boolean hasTritonPreroll) {
        this.hasTritonPreroll = hasTritonPreroll;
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

    public Boolean getHasSyncBanner() {
        return hasSyncBanner;
    }

    public void setHasSyncBanner(Boolean hasSyncBanner) {
        this.hasSyncBanner = hasSyncBanner;
    }

    public Boolean getHascarModeAd() {
        return hascarModeAd;
    }

    public void setHascarModeAd(Boolean hascarModeAd) {
        this.hascarModeAd = hascarModeAd;
    }

    public Boolean getHasExtraQuery() {
        return hasExtraQuery;
    }

    public void setHasExtraQuery(Boolean hasExtraQuery) {
        this.hasExtraQuery = hasExtraQuery;
    }

    public Boolean getHasCuepoint() {
        return hasCuepoint;
    }

    public void setHasCuepoint(Boolean hasCuepoint) {
        this.hasCuepoint = hasCuepoint;
    }

    /**
     * This and the mount and station accessors below read and write Config statics, not instance
     * fields, so releaseAll() and fetchMountPoints() reset them for every user.
     */
    public Boolean getHasThrottleConnection() {
        return Config.hasThrottleConnection;
    }

    public void setHasThrottleConnection(Boolean hasThrottleConnection) {
        Config.hasThrottleConnection = hasThrottleConnection;
    }

    public void setViewOrientation(int viewOrientation) {
        Config.viewOrientation = viewOrientation;
    }

    public void setItemHeight(int itemHeight) {
        Config.itemHeight = itemHeight;
    }

    public String getTritonPrerollHostURL() {
        return tritonPrerollHostURL;
    }

    public void setTritonPrerollHostURL(String tritonPrerollHostURL) {
        this.tritonPrerollHostURL = tritonPrerollHostURL;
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

    public int getActiveMountPointsPosition() {
        return activeMountPointsPosition;
    }

    /**
     * Setting -1 makes the next setMountPoints() start from the first host.
     */
    public void setActiveMountPointsPosition(int activeMountPointsPosition) {
        this.activeMountPointsPosition = activeMountPointsPosition;
    }

    public String getSbmID() {
        return sbmID;
    }

    public void setSbmID(String sbmID) {
        this.sbmID = sbmID;
    }

    public String getStreamURL() {
        return streamURL;
    }

    public void setStreamURL(String streamURL) {
        this.streamURL = streamURL;
    }

    public String getSbmURL() {
        return sbmURL;
    }

    public void setSbmURL(String sbmURL) {
        this.sbmURL = sbmURL;
    }

    public SparseArray<Mount> getMountSparseArray() {
        return Config.mountSparseArray;
    }

    public void setMountSparseArray(SparseArray<Mount> mountSparseArray) {
        Config.mountSparseArray = mountSparseArray;
    }

    public Mount getActiveMount() {
        return Config.activeMount;
    }

    public void setActiveMount(Mount activeMount) {
        Config.activeMount = activeMount;
    }

    public Bundle getStations() {
        return Config.stations;
    }

    public void setStations(Bundle stations) {
        Config.stations = stations;

    }

    public String getStationID() {
        return stationID;
    }

    public void setStationID(String stationID) {
        this.stationID = stationID;
    }

    /**
     * Callbacks may arrive on the main thread, on a TaskRunner task, or on the ExoPlayer listener
     * thread, depending on the caller; implementations must not assume one thread.
     */
    public interface FS_RadioPlayerListener {
        void getCurrentSong();

        void onChangeStream();

        void onStartFSInterstitial();

        /**
         * error is true when the custom preroll failed, and false when it closed normally or when
         * interstitial() is about to load its ad.
         */
        void onCompleteFSInterstitial(Boolean error);

        void onInternetConnected();

        void onInternetConnectionLoss();

        void onExtraQuery();

        void onCloseAd();

        /**
         * Called at the start of every mount lookup, including ones started by reset() on a
         * background task.
         */
        void onPreparedPlayer();

        void onCreateAd();

        void onShowAdvertisement();

        void onReleaseSyncBanner();

        void onCuePointReceived(Bundle cuePointData);

        void onLoadSyncBanner(Bundle cuePoint);

        void onFavorite(int tableIndex, Boolean value);

        void onForceLogin();

        void onShuffle();

        void onPlayPrevItem();

        void onPlayNextItem();

        void onPlayerBuffering();

        /**
         * Receives Player.STATE_* constants; this class sends STATE_READY when an ad resumes and
         * STATE_BUFFERING when an ad is paused.
         */
        void onPlaybackStateChanged(int state);

        void onPlayerStarted();

        void onPlayerConnecting();

        /**
         * Sent once fetchMountPoints() has reached its tenth attempt for the same station.
         */
        void onPlayerConnectionError();

        void onPlayerPaused();

        void onPlayerStopped();

        void onPlayerCompleted();

        void onPlayerError();

        void onPlayerReleased();

        void onPlayerReset();

        void showNotification();

        void onchangeStreamQuality();

        void onTritonInterstitial();

        void onTritonOnDemandInterstitial();

        void onInterstitial();

        void onCustomInterstitial();

        void onCarModeAd();

        void onCloseCarModeAd();

        void startAudioAd(String audioURL, ArrayList<String> impressionURLs);

        void onAudioFocusLoss();

        void onAudioFocusGain();

    }


}
