/*
 * Runs the radio player screen: a bottom sheet that switches between a full-size and a mini
 * layout, buttons for play/pause, previous, next, shuffle, sleep mode and share, and an
 * FS_RadioPlayer that streams the station held in Data.activeStation. A station change goes
 * through changeStation, which fills the now-playing data and views and then, after a one-second
 * CountDownTimer, builds and configures the player from a settings Bundle. Player events come back
 * through one FS_RadioPlayerListener that enables or disables the play buttons, moves between
 * entries of Data.stations, loads banner ads and song data, and mirrors the play state to
 * PlayerService. Audio focus is requested before playback and given up only when the user has
 * paused or the player is gone. Shared state lives in static fields of Data and Config and in the
 * static stationPlayer reference.
 */
package com.garletor.radyo7.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydarex.player.FS_RadioPlayer;
import com.cydarex.player.ads.FS_AdView;
import com.cydarex.player.custom.TaskKillableRunnable;
import com.cydarex.player.process.AsyncResponse;
import com.cydarex.player.process.TaskRunner;
import com.cydarex.player.receiver.NetworkUtil;
import com.cydarex.player.view.RadioPlayerView;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.garletor.radyo7.BuildConfig;
import com.garletor.radyo7.R;
import com.garletor.radyo7.activity.MainActivity;
import com.garletor.radyo7.activity.SleepModeActivity;
import com.garletor.radyo7.data.DBConfig;
import com.garletor.radyo7.model.Station;
import com.garletor.radyo7.model.Stream;
import com.garletor.radyo7.model.TargetingParams;
import com.garletor.radyo7.model.Track;
import com.garletor.radyo7.service.PlayerService;
import com.garletor.radyo7.task.FetchCurrentSongTask;
import com.garletor.radyo7.task.FetchImpressionTask;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Data;
import com.garletor.radyo7.util.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Also serves as the audio focus listener passed in requestAudioFocus, so every focus change
 * arrives at onAudioFocusChange.
 */
public class StationPlayerFragment extends BaseFragment  implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Handed to the player in createPlayer through setRadioPlayerView.
     */
    @BindView(R.id.lyt_player)
    RadioPlayerView lyt_player;

    /**
     * Sheet whose BottomSheetBehavior, set up in handler, switches between the mini layout at peek
     * height and the full layout.
     */
    @BindView(R.id.bottom_sheet)
    FrameLayout mBottomSheet;
    /**
     * Null until handler runs; changeStation and showMiniSize both read it, so handler has to run
     * before either.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    //Player Button
    @BindView(R.id.btn_shuffle)
    AppCompatImageButton btn_shuffle;
    @BindView(R.id.btn_skip_previous)
    AppCompatImageButton btn_skip_previous;
    @BindView(R.id.btn_play_pause)
    AppCompatImageButton btn_play_pause;
    @BindView(R.id.btn_skip_next)
    AppCompatImageButton btn_skip_next;
    /**
     * Its tint shows sleep mode: color_primary when Config.isSleepMode is true at setup, and white
     * again after sleep_mode pauses playback.
     */
    @BindView(R.id.btn_sleep_mode)
    public AppCompatImageButton btn_sleep_mode;
    @BindView(R.id.btn_minimize)
    AppCompatImageButton btn_minimize;

    //Full Size Layout
    @BindView(R.id.lyt_full_size)
    CoordinatorLayout lyt_full_size;
    @BindView(R.id.station_logo)
    ImageView station_logo;
    //Full Size Layout Info
    @BindView(R.id.track_title)
    TextView track_title;
    @BindView(R.id.track_subtitle)
    TextView track_subtitle;
    @BindView(R.id.track_image)
    ImageView track_image;


    //Mini Size Layout
    @BindView(R.id.lyt_mini_size)
    CoordinatorLayout lyt_mini_size;
    @BindView(R.id.btn_mini_play_pause)
    AppCompatImageButton btn_mini_play_pause;
    //Mini Size Layout Info
    @BindView(R.id.mini_track_title)
    TextView mini_track_title;
    @BindView(R.id.mini_track_subtitle)
    TextView mini_track_subtitle;
    @BindView(R.id.mini_track_image)
    ImageView mini_track_image;


    /**
     * Banner view filled in onCreateAd and emptied in onCloseAd; fs_ad_view_layout is its
     * container and is shown or hidden along with it.
     */
    @BindView(R.id.fs_ad_view)
    FS_AdView fs_ad_view;
    @BindView(R.id.fs_ad_view_layout)
    FrameLayout fs_ad_view_layout;
    /**
     * Created once in createPlayer and reused across station changes; null before the first start
     * and after onDestroy, which is why the public controls check it first.
     */
    public FS_RadioPlayer fs_radioPlayer;
    /**
     * Settings for the current station built by setPlayerStation; onCreateAd reads its adBanner
     * key. Null when the station has no stream with a URL.
     */
    private Bundle player_bundle;
    /**
     * Pending one-second start from startPlayer; changeStation cancels and nulls it, so a quick
     * second station change drops the first start.
     */
    private CountDownTimer countDownTimerPlayer = null;

    @BindDrawable(R.drawable.player_background)
    Drawable player_background;
    @BindString(R.string.app_name)
    String app_name;
    @BindDimen(R.dimen.mini_player_height)
    int mini_player_height;
    @BindColor(R.color.white)
    int white;
    @BindColor(R.color.colorPrimary)
    int color_primary;


    /**
     * Background chosen by Config.randomDefaultPlayerBackground on each station change and used
     * when the now-playing track has no background URL of its own.
     */
    private String defaultImageUrl = null;
    /**
     * Display size cached on first use in nowPlayingImage; its width and height are the size the
     * background image is resized to.
     */
    private DisplayMetrics metrics;


    /**
     * Set when an instance is made (newInstance, or the FragmentManager restoring the player after
     * a recreate) and cleared in onDestroy; getInstance returns null outside that span.
     */
    public static StationPlayerFragment stationPlayer;

    /**
     * Cached now-playing track; setNowPlaying writes it together with the active station, and
     * getNowPlaying fills it lazily.
     */
    private Track stationNowPlaying;

    /**
     * The constructor already stores the new instance, so this assignment sets the same reference
     * a second time.
     */
    public static StationPlayerFragment newInstance() {
        stationPlayer = new StationPlayerFragment();
        return stationPlayer;
    }

    public static StationPlayerFragment getInstance() {
        return stationPlayer;
    }

    /**
     * Stores this as the shared instance and sets the inherited layoutId to the player layout.
     */
    public StationPlayerFragment() {
        stationPlayer = this;
        layoutId = R.layout.fragment_radio_player;
    }

    @Override
    protected void viewRef(View rootView) {

    }


    /**
     * Wires the bottom sheet and every button, then loads the active station. The sheet starts
     * expanded with the mini layout's height as peek height, and the closing changeStation call
     * starts playback when Data.activeStation is set.
     */
    @Override
    protected void handler() {
        // Sleep button tint reflects the sleep mode flag at the time the view is set up.
        btn_sleep_mode.setImageTintList(ColorStateList.valueOf(Config.isSleepMode ? color_primary : white));

        bottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);
        bottomSheetBehavior.setPeekHeight(mini_player_height);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Keeps the two layouts in step with the sheet: at rest only one is shown, and the
        // activity's container padding is on exactly when the mini layout is.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                         lyt_mini_size.setVisibility(View.GONE);
                        lyt_mini_size.setAlpha(0.0f);
                        lyt_full_size.setAlpha(1.0f);
                        if(Data.activeStation!=null) Config.sendAnalyticsEvent(getContext(),Event.maximize,"Station : "+Data.activeStation.getSanitizedTitle(),Event.playerUI,false);
                        MainActivity.Current.containerPadding(false);
                        break;
                    // COLLAPSED has no break, so after the minimize event it also runs the HIDDEN
                    // steps; those repeat the same visibility, alpha and padding calls and change
                    // nothing further.
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        lyt_full_size.setVisibility(View.GONE);
                        lyt_full_size.setAlpha(0.0f);
                        lyt_mini_size.setAlpha(1.0f);
                        MainActivity.Current.containerPadding(true);
                        if(Data.activeStation!=null) Config.sendAnalyticsEvent(getContext(),Event.minimize,"Station : "+Data.activeStation.getSanitizedTitle(),Event.playerUI,false);
                        // falls through
                    case BottomSheetBehavior.STATE_HIDDEN:
                        lyt_full_size.setVisibility(View.GONE);
                        lyt_full_size.setAlpha(0.0f);
                        lyt_mini_size.setAlpha(1.0f);
                        MainActivity.Current.containerPadding(true);
                        break;
                    // Mid-gesture states change nothing here; onSlide does the fading while the
                    // sheet moves.
                    case BottomSheetBehavior.STATE_DRAGGING:
                    case BottomSheetBehavior.STATE_SETTLING:

                        break;
                }

            }

            @Override
            public void onSlide(@NonNull View view, float v) {
                // A slide makes both layouts visible and cross-fades them by the offset; for v =
                // 0.3 the full layout is at alpha 0.3 and the mini one at 0.7. Were both hidden,
                // the mini layout's padding call runs last and leaves padding on.
                if (lyt_full_size.getVisibility() == View.GONE) {
                    lyt_full_size.setVisibility(View.VISIBLE);
                    MainActivity.Current.containerPadding(false);
                }
                if (lyt_mini_size.getVisibility() == View.GONE) {
                    lyt_mini_size.setVisibility(View.VISIBLE);
                    MainActivity.Current.containerPadding(true);
                }

                lyt_full_size.setAlpha(v);
                lyt_mini_size.setAlpha(1.0f - v);
            }
        });

        // Minimize button collapses the sheet and a tap on the mini layout expands it again, both
        // through showMiniSize.
        btn_minimize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMiniSize(true);
            }
        });

        lyt_mini_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMiniSize(false);
            }
        });

        // Records the user's choice with setPressPause before acting: the buffering, started and
        // focus callbacks resume playback only while press-pause is false, so a user pause is not
        // undone by them. The analytics label needs Data.activeStation to be set.
        btn_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fs_radioPlayer != null) {
                    if (getPlaying()) {
                        Config.sendAnalyticsEvent(getContext(),Event.pause,"Station : "+Data.activeStation.getSanitizedTitle(),Event.playerUI,false);
                        setPressPause(true);
                        pause();
                    } else {
                        Config.sendAnalyticsEvent(getContext(),Event.play,"Station : "+Data.activeStation.getSanitizedTitle(),Event.playerUI,false);
                        setPressPause(false);
                        play();
                    }
                }
            }
        });


        // Same toggle as the full-size button, for the mini layout.
        btn_mini_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fs_radioPlayer != null) {
                    if (getPlaying()) {
                        Config.sendAnalyticsEvent(getContext(),Event.pause,"Station : "+Data.activeStation.getSanitizedTitle(),Event.playerUI,false);
                        setPressPause(true);
                        pause();
                    } else {
                        Config.sendAnalyticsEvent(getContext(),Event.play,"Station : "+Data.activeStation.getSanitizedTitle(),Event.playerUI,false);
                        setPressPause(false);
                        play();
                    }
                }
            }
        });


        // Previous, next and shuffle only send an event and hand off to the player listener, and
        // do nothing until fs_radioPlayer and its listener exist.
        btn_skip_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevStation();
            }
        });


        btn_skip_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStation();
            }
        });

        // Opens SleepModeActivity; sleep_mode is the method here that later pauses playback.
        btn_sleep_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SleepModeActivity.class));
            }
        });

        btn_shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shuffleStation();
            }
        });

        // Loads and starts the active station as soon as the views and sheet are set up.
        changeStation();

    }


    /**
     * Switches playback to Data.activeStation in a fixed order: give it a placeholder track if it
     * has none, stop and release the old stream, drop any pending start, load the station info
     * into the views, and only then start the player. Returns at once when no station is active.
     * Called from handler and from the station-change listener callbacks.
     */
    public void changeStation() {
        if(Data.activeStation==null)return;

        // Gives the views a title and subtitle from the station itself until real song data
        // arrives.
        if (Data.activeStation.getNow_playing() == null) {
            nowPlayingTask();
        }


        // The player object is kept for createPlayer to reuse; only its stream is stopped and
        // released, with interstitials switched off for the change.
        if (fs_radioPlayer != null) {
            fs_radioPlayer.setShowInterstitial(false);
            fs_radioPlayer.stop();
            fs_radioPlayer.releasePlayer();
        }

        // Without this, a start queued for the previous station could still fire a second after
        // the switch.
        if (countDownTimerPlayer != null) countDownTimerPlayer.cancel();
        countDownTimerPlayer = null;

        //Load Player Information
        Thread loadThread = new Thread() {
            @Override
            public void run() {
                try {
                    // An exception in any of these steps is caught inside run and ignored, so the
                    // remaining view updates are skipped but run still returns normally.
                    defaultImageUrl = Config.randomDefaultPlayerBackground();
                    //Now Playing Data
                    setNowPlaying(Data.activeStation.getNow_playing());
                    nowPlayingImage();
                    trackInfo();
                    setLogo();
                    nowPlayData();
                } catch (Exception e) {

                }
            }
        };

        Thread postExecuteRunnable = new Thread() {
            @Override
            public void run() {
                try {
                    // A station with no URL is skipped to the next one instead of being started;
                    // through onPlayNextItem each further station without a URL is skipped the
                    // same way.
                    if (!Config.isNotNull(Data.activeStation.getUrl())) {
                        nextStation();
                    } else {
                        // Start Player
                        startPlayer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The start step is only submitted from the load step's completion callback, so the player
        // is built after the station info has been loaded.
        new TaskRunner().executeAsync(new TaskKillableRunnable(loadThread, new AsyncResponse() {
            @Override
            public void processFinish(Object result) {
                new TaskRunner().executeAsync(new TaskKillableRunnable(postExecuteRunnable, new AsyncResponse() {
                    @Override
                    public void processFinish(Object result) {

                    }
                }));
            }
        }));



        // A sheet that is collapsed at the change is expanded one second later; with a 1000 ms
        // duration and a 1000 ms interval, onFinish fires once.
        if(bottomSheetBehavior.getState()==BottomSheetBehavior.STATE_COLLAPSED){
            new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    cancel();
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }.start();
        }
    }


    /**
     * Builds the settings Bundle first, since radioPlayerSettings and onCreateAd both read it,
     * then creates the player only once, applies its fixed options and restarts it. The listener
     * is attached only at creation, so every later station shares that one listener.
     */
    private void createPlayer() {
        player_bundle = setPlayerStation();
        if (fs_radioPlayer == null) {
            fs_radioPlayer = new FS_RadioPlayer(getLifecycleActivity());
            // Add Listeners
            setPlayerListener();
        }

        // Options set the same for every station: stream quality 1, no seeking, portrait view, FS
        // preroll, interstitial, banner and cuepoints on, and the Triton, sync-banner, car-mode
        // and extra-query options off.
        fs_radioPlayer.setServiceURL(DBConfig.PRIMARY_ENDPOINT);
        fs_radioPlayer.setLanguage("tr");
        fs_radioPlayer.setRegion("tr");
        fs_radioPlayer.setHasFSPreroll(true);
        fs_radioPlayer.setHasTritonPreroll(false);
        fs_radioPlayer.setHasInterstitial(true);
        fs_radioPlayer.setHasBanner(true);
        fs_radioPlayer.setHasSyncBanner(false);
        fs_radioPlayer.setStreamQuality(1);

        // No separate Triton player host URL
        fs_radioPlayer.setTritonPrerollHostURL(null);

        fs_radioPlayer.setHasExtraQuery(false);
        fs_radioPlayer.setHascarModeAd(false);
        fs_radioPlayer.setHasCuepoint(true);
        fs_radioPlayer.setTablet(false);
        fs_radioPlayer.setSBMPlayer(true);
        fs_radioPlayer.setTritonProvision(false);
        fs_radioPlayer.setSeekable(false);
        fs_radioPlayer.setViewOrientation(Configuration.ORIENTATION_PORTRAIT);

        // Keep the station ID in sync with the active station
        fs_radioPlayer.setStationID(Data.activeStation!=null?Data.activeStation.getId():"0");

        fs_radioPlayer.setLoginUser(false);

        // Sets the mode of the player
        fs_radioPlayer.setCarMode(false);

        // Applies the station settings bundle
        fs_radioPlayer.radioPlayerSettings(player_bundle);

        // Attaches the player view
        fs_radioPlayer.setRadioPlayerView(lyt_player);

        // targeting params : key/value pairs for ad targeting.
        fs_radioPlayer.setTargetingParamsDist(null);

        // Sets default press pause value
        fs_radioPlayer.setPressPause(false);

        // Request Audio focus
        requestAudioFocus();

        // Stops any current playback before starting with the settings just applied.
        fs_radioPlayer.stop();
        fs_radioPlayer.startPlayer();
    }

    /**
     * Delays the build by one second through the timer stored in countDownTimerPlayer. The null
     * check in onFinish drops the start when changeStation has cleared the field in the meantime;
     * the play buttons stay disabled until a listener callback enables them.
     */
    private void startPlayer() {
        countDownTimerPlayer = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
                if (countDownTimerPlayer == null) return;

                buttonEnabled(false);
                createPlayer();
                cancel();
                countDownTimerPlayer = null;
            }
        }.start();
    }

    /**
     * Registers the single callback object through which the player reports connection, playback,
     * ad, station-change, song-data and network events; most handlers re-enable the play buttons,
     * and several hand work to TaskRunner.
     */
    private void setPlayerListener() {

        // Player Callbacks
        fs_radioPlayer.setRadioPlayerListener(new FS_RadioPlayer.FS_RadioPlayerListener() {

            @Override
            public void onPreparedPlayer() {

            }

            @Override
            public void startAudioAd(String url, ArrayList<String> impressionList) {
                // Only for an ad URL that passes Config.hasURL: each impression URL that also
                // passes gets its own FetchImpressionTask, whose result is ignored, and then the
                // ad plays. A null or empty list plays the ad with no impressions fetched.
                if (Config.hasURL(url)) {
                    if (impressionList != null && impressionList.size() > 0) {
                        for (int i = 0; i < impressionList.size(); i++) {
                            if (Config.hasURL(impressionList.get(i))) {
                                getRunner().executeAsync(new FetchImpressionTask(getContext(), impressionList.get(i), new com.garletor.radyo7.task.AsyncResponse() {
                                    @Override
                                    public void processFinish(Object output) {

                                    }
                                }));
                            }
                        }
                    }
                    fs_radioPlayer.playAudioAd(url);
                }
            }

            @Override
            public void onPlayerConnecting() {
                // Buttons are disabled while connecting, and the buffering handler is run straight
                // away so playback starts unless the user has paused.
                buttonEnabled(false);
                fs_radioPlayer.getRadioPlayerListener().onPlayerBuffering();
            }

            @Override
            public void onPlayerConnectionError() {
                buttonEnabled(true);
            }

            @Override
            public void onPlayerBuffering() {
                // Auto-resume rule shared by several callbacks: play only when not already playing
                // and the user has not pressed pause.
                if(!getPressPause() && !getPlaying()){
                    play();
                }
            }

            @Override
            public void onPlayerStarted() {
                buttonEnabled(true);
                // Focus is requested again on each start.
                requestAudioFocus();

                // If playback is resumed here nothing else is refreshed; otherwise the now-playing
                // data goes to the views while the app is in the foreground and to the
                // notification when it is not.
                if(!getPressPause() && !getPlaying()){
                    play();
                }else{
                    if (Config.isInForeground(getContext())) {
                        Thread playThread = new Thread(){
                            public void run() {
                                nowPlayData();
                            }
                        };
                        new TaskRunner().executeAsync(new TaskKillableRunnable(playThread,new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {

                            }
                        }));
                    } else {
                        updateNotification();
                    }
                }

                Config.sendAnalyticsEvent(getContext(), Event.play,"Station : "+Data.activeStation.getSanitizedTitle(),Event.playerRadio,false);
            }

            @Override
            public void onPlayerPaused() {
                buttonEnabled(true);
                abandonAudioFocus();
                Config.sendAnalyticsEvent(getContext(), Event.pause,"Station : "+Data.activeStation.getSanitizedTitle(),Event.playerRadio,false);
            }

            @Override
            public void onPlayerStopped() {
                buttonEnabled(true);
                abandonAudioFocus();
                Config.sendAnalyticsEvent(getContext(), Event.stop,"Station : "+Data.activeStation.getSanitizedTitle(),Event.playerRadio,false);
            }

            @Override
            public void onPlayerError() {
                // Clears press-pause so the next start may auto-play, and resets the player only
                // while a network connection is up or coming up; offline, onInternetConnected can
                // resume later.
                buttonEnabled(true);
                fs_radioPlayer.setPressPause(false);
                if (NetworkUtil.connectedOrConnecting(getContext())) {
                    fs_radioPlayer.reset();
                }
                abandonAudioFocus();
                Config.sendAnalyticsEvent(getContext(), Event.error,"Station : "+Data.activeStation.getSanitizedTitle(),Event.playerRadio,false);
            }

            @Override
            public void onPlayerCompleted() {
                buttonEnabled(true);
                abandonAudioFocus();
            }

            @Override
            public void onPlayerReleased() {
                // A release also clears press-pause, so the next station starts playing on its
                // own.
                buttonEnabled(true);
                fs_radioPlayer.setPressPause(false);
                abandonAudioFocus();
            }

            @Override
            public void onPlayerReset() {
                buttonEnabled(true);
                abandonAudioFocus();
            }

            @Override
            public void onPlayNextItem() {
                // Moves to the next entry of Data.stations, wrapping to the first: with 5
                // stations, position 2 goes to index 3 and position 4 to index 0. A null next
                // entry also wraps to index 0; offline or with a negative position nothing
                // happens.
                if (NetworkUtil.connectedOrConnecting(getContext())) {
                    Thread nextThread = new Thread(){
                        public void run() {
                            if(Data.activeStation.getPosition()>-1){
                                if(Data.activeStation.getPosition()<getStations().size()-1 && getStations().get(Data.activeStation.getPosition()+1)!=null ) {
                                    int activePosition = Data.activeStation.getPosition()+1;
                                    Data.activeStation = getStations().get(activePosition);
                                    changeStation();
                                }else if(getStations().size()>0){
                                    Data.activeStation = getStations().get(0);
                                    changeStation();
                                }
                            }
                        }
                    };

                    new TaskRunner().executeAsync(new TaskKillableRunnable(nextThread, new AsyncResponse() {
                        @Override
                        public void processFinish(Object result) {

                        }
                    }));
                }
            }

            @Override
            public void onPlayPrevItem() {
                // Mirror of next with a wrap to the last entry: with 5 stations, position 0 goes
                // to index 4. Press-pause is cleared so the new station plays, and a null previous
                // entry also wraps to the last index.
                if (NetworkUtil.connectedOrConnecting(getContext())) {
                    Thread prevThread = new Thread(){
                        public void run() {
                            if(Data.activeStation.getPosition()>-1){
                                if(Data.activeStation.getPosition()>0 && getStations().get(Data.activeStation.getPosition()-1)!=null ){
                                    int activePosition = Data.activeStation.getPosition()-1;
                                    fs_radioPlayer.setPressPause(false);
                                    Data.activeStation = getStations().get(activePosition);
                                    changeStation();
                                }
                                else{
                                    int idx = getStations().size()-1;
                                    if(idx>=0) {
                                        Data.activeStation = getStations().get(idx);
                                        fs_radioPlayer.setPressPause(false);
                                        changeStation();
                                    }
                                }
                            }
                        }
                    };
                    new TaskRunner().executeAsync(new TaskKillableRunnable(prevThread, new AsyncResponse() {
                        @Override
                        public void processFinish(Object result) {

                        }
                    }));
                }
            }

            @Override
            public void onShuffle() {
                if (NetworkUtil.connectedOrConnecting(getContext())) {
                    Thread shuffleThread = new Thread() {
                        public void run() {
                            // Without related stations (none or an empty list) this falls back to
                            // nextStation, as Random.nextInt requires a positive bound.
                            if (Data.activeStation == null || Data.activeStation.getRelatedStations() == null || Data.activeStation.getRelatedStations().isEmpty()) {
                                nextStation();
                            } else {
                                // Draws one related ID at random, e.g. nextInt(3) gives an index
                                // from 0 to 2 for three IDs, and plays the first Data.stations
                                // entry with that ID; an ID that matches no entry falls back to
                                // nextStation.
                                Boolean found = false;
                                Random r = new Random();
                                String stationID = Data.activeStation.getRelatedStations().get(r.nextInt(Data.activeStation.getRelatedStations().size()));
                                for (int i = 0; i < getStations().size(); i++) {
                                    if (getStations().get(i) != null && getStations().get(i).getId().equals(stationID)) {
                                        found = true;
                                        Data.activeStation = getStations().get(i);
                                        changeStation();
                                        break;
                                    }
                                }
                                if (!found) {
                                    nextStation();
                                }
                            }
                        }
                    };

                    new TaskRunner().executeAsync(new TaskKillableRunnable(shuffleThread, new AsyncResponse() {
                        @Override
                        public void processFinish(Object result) {

                        }
                    }));
                }
            }

            @Override
            public void onChangeStream() {
                // Closes any banner, releases the stream and rebuilds the current station through
                // changeStation.
                if (NetworkUtil.connectedOrConnecting(getContext())) {
                    Thread streamThread = new Thread() {
                        public void run() {
                            if (fs_ad_view != null) {
                                fs_ad_view.closeAd();
                            }
                            fs_radioPlayer.releasePlayer();
                            changeStation();
                        }
                    };
                    new TaskRunner().executeAsync(new TaskKillableRunnable(streamThread, new AsyncResponse() {
                        @Override
                        public void processFinish(Object result) {

                        }
                    }));
                }
            }

            @Override
            public void onchangeStreamQuality() {
                // Quality is set back to 1, the same value createPlayer uses, before the player
                // switches stream quality.
                if (NetworkUtil.connectedOrConnecting(getContext())) {
                    if (fs_ad_view != null) {
                        fs_ad_view.closeAd();
                    }
                    fs_radioPlayer.releasePlayer();
                    fs_radioPlayer.setStreamQuality(1);
                    fs_radioPlayer.changeStreamQuality();
                }
            }

            @Override
            public void onInterstitial() {
                // The interstitial is shown only while the app is in the foreground.
                if (Config.isInForeground(getContext())) {
                    Thread intersThread = new Thread(){
                        public void run() {
                            fs_radioPlayer.interstitial();
                        }
                    };
                    new TaskRunner().executeAsync(new TaskKillableRunnable(intersThread,new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {

                        }
                    }));
                }
            }

            @Override
            public void onAudioFocusGain() {
                // Resumes through audioFocusGain only when not already playing, clearing
                // press-pause first.
                if (!getPlaying()) {
                    fs_radioPlayer.setPressPause(false);
                    fs_radioPlayer.audioFocusGain();
                    buttonEnabled(true);
                }
            }

            @Override
            public void onAudioFocusLoss() {
                // Clears press-pause, so a later focus gain or reconnect may resume playback.
                fs_radioPlayer.setPressPause(false);
                fs_radioPlayer.audioFocusLoss();
                buttonEnabled(true);
            }

            @Override
            public void onTritonInterstitial() {
                if (NetworkUtil.connectedOrConnecting(getContext())) {
                    buttonEnabled(true);
                    fs_radioPlayer.setTritonInterstitial();
                }
            }

            @Override
            public void onTritonOnDemandInterstitial() {
                if (NetworkUtil.connectedOrConnecting(getContext())) {
                    buttonEnabled(true);
                    fs_radioPlayer.setTritonOnDemandInterstitial();
                }
            }

            @Override
            public void onCustomInterstitial() {
                // Passes the station's VAST URL as the custom interstitial, with a preroll-loaded
                // event, when it is set; otherwise passes null.
                if (NetworkUtil.connectedOrConnecting(getContext())) {
                    buttonEnabled(true);

                    String interstitialUrl = "";

                    if (Config.isNotNull(Data.activeStation.getVast())) {
                        interstitialUrl = Data.activeStation.getVast();
                        Config.sendAnalyticsEvent(getContext(), Event.adPlayback,Event.prerollLoaded+" Station : "+Data.activeStation.getSanitizedTitle(),Event.playerRadio,false);
                        fs_radioPlayer.setCustomInterstitial(interstitialUrl);
                    }
                    else {
                        fs_radioPlayer.setCustomInterstitial(null);
                    }
                }
            }

            @Override
            public void onStartFSInterstitial() {
                Config.sendAnalyticsEvent(getContext(), Event.adPlayback,Event.prerollStarted+" Station : "+Data.activeStation.getSanitizedTitle(),Event.playerRadio,false);
            }

            @Override
            public void onCompleteFSInterstitial(Boolean adWasPlayed) {
                // After a played ad, clears press-pause, resumes the stream and runs
                // onInterstitial. When no ad played, playback resumes through play(), which does
                // nothing if already playing.
                if (adWasPlayed) {
                    if (fs_radioPlayer != null) {
                        fs_radioPlayer.setPressPause(false);
                        fs_radioPlayer.play();
                        fs_radioPlayer.getRadioPlayerListener().onInterstitial();
                    }
                } else {
                    // reset the showInterstitial back to true.
                    Config.sendAnalyticsEvent(getContext(), Event.adPlayback,Event.prerollCompleted+" Station : "+Data.activeStation.getSanitizedTitle(),Event.playerRadio,false);
                    fs_radioPlayer.showInterstitial = true;
                    fs_radioPlayer.setPressPause(false);
                    play();
                }
            }

            @Override
            public void onCloseAd() {
                // Releases the banner when present and hides its container in either case.
                if (fs_ad_view != null)
                    fs_ad_view.releaseAd();
                fs_ad_view_layout.setVisibility(View.GONE);
            }

            @Override
            public void onCreateAd() {
                // A banner loads only when the settings Bundle carries an adBanner unit; otherwise
                // the banner is released and hidden.
                String adBanner = null;
                if (player_bundle != null) {
                    adBanner = player_bundle.getString("adBanner", null);
                }
                if (fs_ad_view != null) {
                    if (Config.isNotNull(adBanner)) {
                        String unitID = adBanner;
                        Thread adViewThread = new Thread() {
                            public void run() {
                                if (fs_ad_view != null) {
                                    fs_ad_view.closeAd();
                                    fs_ad_view.createAd(unitID, AdSize.BANNER);

                                    //Add targets if has
                                    TargetingParams targetingParams = null;
                                    // The first targeting param whose key contains "station" is
                                    // used.
                                    if(Data.appDetail!=null && Data.appDetail.getTargetingParams()!=null){
                                        for (int i = 0; i < Data.appDetail.getTargetingParams().size(); i++) {
                                            if (Data.appDetail.getTargetingParams().get(i) != null && Config.isNotNull(Data.appDetail.getTargetingParams().get(i).getKey()) && Data.appDetail.getTargetingParams().get(i).getKey().contains("station")) {
                                                targetingParams = Data.appDetail.getTargetingParams().get(i);
                                                break;
                                            }
                                        }
                                    }

                                    if (targetingParams != null && Config.isNotNull(targetingParams.getKey())) {
                                        // A value containing ".id" sends the station ID; any other
                                        // value sends the station title.
                                        fs_ad_view.setAdCustomTargeting(targetingParams.getKey(), Config.isNotNull(targetingParams.getValue()) && targetingParams.getValue().contains(".id")?String.valueOf(Data.activeStation.getId()):Data.activeStation.getTitle());
                                    }

                                    fs_ad_view.loadAd();
                                    fs_ad_view_layout.setVisibility(View.VISIBLE);
                                }

                            }
                        };
                        new TaskRunner().executeAsync(new TaskKillableRunnable(adViewThread, new AsyncResponse() {
                            @Override
                            public void processFinish(Object result) {

                            }
                        }));
                    } else {
                        fs_ad_view.releaseAd();
                        fs_ad_view_layout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void getCurrentSong() {
                // Fetches the song for the active station, then copies the station's now-playing
                // track into the cache, sends a cuepoint event when a track exists, and refreshes
                // the views in the foreground or the notification otherwise.
                getRunner().executeAsync(new FetchCurrentSongTask(getContext(), String.valueOf(Data.activeStation.getId()), new com.garletor.radyo7.task.AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        setNowPlaying(Data.activeStation.getNow_playing());
                        if (Data.activeStation.getNow_playing() != null)
                            Config.sendAnalyticsEvent(getContext(), Event.cuepointReceived,  "Station : "+Data.activeStation.getSanitizedTitle() + " - Track : "+(getNowPlaying()!=null?getNowPlaying().getTitle():""),Event.playerRadio,false);
                        if (Config.isInForeground(getContext())) {

                            Thread songThread = new Thread(){
                                public void run() {
                                    nowPlayData();
                                }
                            };

                            new TaskRunner().executeAsync(new TaskKillableRunnable(songThread, new AsyncResponse() {
                                @Override
                                public void processFinish(Object result) {
                                }
                            }));
                        } else {
                            updateNotification();
                        }
                    }
                }));
            }

            @Override
            public void onCuePointReceived(Bundle cuePointArgs) {
                // Same fetch and refresh as getCurrentSong, without the analytics event; the cue
                // point Bundle itself is not read.
                getRunner().executeAsync(new FetchCurrentSongTask(getContext(), String.valueOf(Data.activeStation.getId()), new com.garletor.radyo7.task.AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        setNowPlaying(Data.activeStation.getNow_playing());
                        if (Config.isInForeground(getContext())) {
                            Thread songThread = new Thread(){
                                public void run() {
                                    nowPlayData();
                                }
                            };

                            new TaskRunner().executeAsync(new TaskKillableRunnable(songThread, new AsyncResponse() {
                                @Override
                                public void processFinish(Object result) {
                                }
                            }));
                        } else {
                            updateNotification();
                        }
                    }
                }));
            }

            // This and the remaining empty callbacks have no behaviour here.
            @Override
            public void showNotification() {

            }

            @Override
            public void onFavorite(int favCount, Boolean lookupError) {

            }

            @Override
            public void onLoadSyncBanner(Bundle args) {

            }

            @Override
            public void onReleaseSyncBanner() {

            }

            @Override
            public void onCarModeAd() {

            }

            @Override
            public void onCloseCarModeAd() {

            }

            @Override
            public void onForceLogin() {

            }

            @Override
            public void onExtraQuery() {

            }

            @Override
            public void onShowAdvertisement() {

            }

            @Override
            public void onInternetConnectionLoss() {
                // With a user pause in force this only pauses; otherwise the loss is handled like
                // losing audio focus, which clears press-pause so onInternetConnected can resume.
                if (getPressPause()) {
                    pause();
                } else {
                    fs_radioPlayer.getRadioPlayerListener().onAudioFocusLoss();
                    buttonEnabled(true);
                }
            }

            @Override
            public void onInternetConnected() {
                // Resumes only a stream that is stopped without a user pause; if the focus-gain
                // path throws, the whole station is rebuilt with changeStation.
                buttonEnabled(true);
                if (!getPlaying()) {
                    if (!getPressPause()) {
                        try {
                            fs_radioPlayer.getRadioPlayerListener().onAudioFocusGain();
                        } catch (Exception ex) {
                            changeStation();
                        }
                    }
                }
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                // Mirrors the player state to PlayerService: without a media controller yet, the
                // service is started with ACTION_BUFFER, as a foreground service from Android O
                // on; with one, READY maps to play, IDLE and ENDED to pause, and BUFFERING to
                // neither.
                if (Config.playerService== null) Config.playerService = PlayerService.instance();
                if (Config.playerService.mediaController == null) {
                    Intent intent = new Intent(getContext(), Config.playerService.getClass());
                    intent.setAction(PlayerService.ACTION_BUFFER);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getContext().startForegroundService(intent);
                    } else {
                        getContext().startService(intent);
                    }
                } else {
                    if(state==Player.STATE_READY){
                        Config.playerService.mediaController.getTransportControls().play();
                    }else if(state==Player.STATE_IDLE ||state==Player.STATE_ENDED){
                        Config.playerService.mediaController.getTransportControls().pause();
                    }
                }

                // Both play buttons show as selected only in the READY state.
                changePlayPauseState(state==Player.STATE_READY);
            }
        });
    }

    /**
     * Pushes the cached track to the title views, background image, station list and notification.
     * Returns early when trackID is null, when no station or track is known, or when the track
     * belongs to another station, which drops song data arriving after a station switch.
     */
    public void nowPlayData() {
        if(trackID==null)return;

        if(Data.activeStation ==null || getNowPlaying()==null)return;

        if(!Data.activeStation.getId().equals(getNowPlaying().getStationId()))return;


        // Remembers the ID of the track being shown.
        trackID = getNowPlaying().getTrackId();
        trackInfo();
        trackImageGallery();

        if(StationsFragment.getInstance()!=null)StationsFragment.getInstance().updateData();
        updateNotification();
    }


    private void setLogo(){
        if(Config.isNotNull(Data.activeStation.getLogo())){
            // Loads the logo as a circle-cropped bitmap and puts it in both the full-size logo and
            // the mini layout image; a station without a logo URL keeps the previous images.
            Glide.with(getLifecycleActivity())
                    .asBitmap()
                    .load(Data.activeStation.getLogo())
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .apply(RequestOptions.circleCropTransform())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            station_logo.setImageBitmap(resource);
                            mini_track_image.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
    }
    private void nowPlayingImage(){
        // Background source in order: the track's background URL, then defaultImageUrl when it
        // passes hasURL, then a fresh random default; the image is resized to the full screen
        // width and height.
        String backgroundUrl = getNowPlaying() != null && getNowPlaying().getUrlBackground() != null ? getNowPlaying().getUrlBackground() : Config.hasURL(defaultImageUrl) ? defaultImageUrl : Config.randomDefaultPlayerBackground();

        if(metrics==null)metrics = getResources().getDisplayMetrics();
        if (Config.isNotNull(backgroundUrl)) {
            Config.loadImage.loadResize(getContext(), backgroundUrl, track_image, 0, metrics.widthPixels, metrics.heightPixels);
        }
    }

    private void trackInfo() {
        String title = getNowPlaying()!=null && Config.isNotNull(getNowPlaying().getTitle()) ? getNowPlaying().getTitle() : "";
        String subtitle = getNowPlaying()!=null && Config.isNotNull(getNowPlaying().getSubtitle())? getNowPlaying().getSubtitle() : "";

        // Falls back field by field: an empty track title shows the station title and an empty
        // subtitle the station description.
        title = Config.isNotNull(title)?title:Data.activeStation.getTitle();
        subtitle = Config.isNotNull(subtitle)?subtitle:Data.activeStation.getDescription();

        track_title.setText(title);
        track_subtitle.setText(subtitle);


        mini_track_title.setText(Data.activeStation.getTitle());
        // Mini layout shows "subtitle - title"; a track with neither field and a station described
        // "Pop hits" titled "Radio One" gives "Pop hits - Radio One".
        mini_track_subtitle.setText(subtitle+" - "+title);
    }

    /**
     * Shares the app name, station title and the track's "title - subtitle" as text, the track
     * background or else the station logo as image, and the station URL as link; returns when no
     * now-playing track exists.
     */
    @OnClick(R.id.btn_share)
    void click_share() {
        if(getNowPlaying()==null) return;

        String title = app_name +(Data.activeStation!=null?" - "+Data.activeStation.getTitle():"")+"\n";
        title += getNowPlaying()!=null?getNowPlaying().getTitle()+" - "+getNowPlaying().getSubtitle()+"\n":null;
        title = !Config.isNotNull(title)?Data.activeStation!=null?Data.activeStation.getTitle()+" - "+Data.activeStation.getSubtitle():"":title;

        String image = getNowPlaying()!=null?getNowPlaying().getUrlBackground():null;
        image = !Config.isNotNull(image)?Data.activeStation!=null?Data.activeStation.getLogo():null:image;

        String link =Data.activeStation.getUrl();

        MainActivity.Current.share(title,image,link);
    }

    /**
     * Only reloads the background image.
     */
    private void trackImageGallery() {
        nowPlayingImage();
    }


    /**
     * Next, previous and shuffle send a UI event and then run the matching listener callback
     * directly, which makes the station change; they do nothing before the player and its listener
     * exist.
     */
    public void nextStation() {
        if (fs_radioPlayer != null && fs_radioPlayer.getRadioPlayerListener() != null) {
            Config.sendAnalyticsEvent(getContext(), Event.next,"Station : "+Data.activeStation.getSanitizedTitle(),Event.playerUI,false);
            fs_radioPlayer.getRadioPlayerListener().onPlayNextItem();
        }
    }

    public void prevStation() {
        if (fs_radioPlayer != null && fs_radioPlayer.getRadioPlayerListener() != null){
            Config.sendAnalyticsEvent(getContext(), Event.previous,"Station : "+Data.activeStation.getSanitizedTitle(),Event.playerUI,false);
            fs_radioPlayer.getRadioPlayerListener().onPlayPrevItem();
        }
    }

    public void shuffleStation() {
        if (fs_radioPlayer != null && fs_radioPlayer.getRadioPlayerListener() != null){
            Config.sendAnalyticsEvent(getContext(), Event.shuffle,"Station : "+Data.activeStation.getSanitizedTitle(),Event.playerUI,false);

            fs_radioPlayer.getRadioPlayerListener().onShuffle();
        }
    }


    //set current now playing track data on the active station
    public void setNowPlaying(Track nowPlaying) {
        // Expects Data.activeStation to be set. Writes the track to the cache and the active
        // station, then to the Data.stations entry with the same ID, and makes that entry the
        // active station so both references share one object.
        stationNowPlaying = nowPlaying;

        Data.activeStation.setNow_playing(stationNowPlaying);
        for (int x = 0; x < getStations().size(); x++) {
            if (getStations().get(x).getId().equals(Data.activeStation.getId())) {
                getStations().get(x).setNow_playing(stationNowPlaying);
                Data.activeStation = getStations().get(x);
                break;
            }
        }
    }

    //return current callback now playing track data
    public Track getNowPlaying() {
        // Returns null whenever the active station has no track, even if the cache holds one;
        // otherwise fills the cache from the station once and keeps returning it until
        // setNowPlaying replaces it.
        if(Data.activeStation==null|| Data.activeStation.getNow_playing()==null)return null;
        if(stationNowPlaying==null) stationNowPlaying = Data.activeStation.getNow_playing();
        return stationNowPlaying;
    }


    private List<Station> getStations() {
        // Station list the previous, next and shuffle moves walk through.
        return Data.stations;
    }


    /**
     * Takes the first stream with a non-empty URL and builds the Bundle the player is configured
     * from; returns null when no station is active, it has no stream list, or no stream has a URL.
     */
    private Bundle setPlayerStation() {
        Bundle bundle = null;
        if (Data.activeStation==null||Data.activeStation.getStreams() == null) return bundle;
        Stream stream = null;
        for (int i = 0; i < Data.activeStation.getStreams().size(); i++) {
            if (Data.activeStation.getStreams().get(i) != null && Config.isNotNull(Data.activeStation.getStreams().get(i).getUrl())) {
                stream = Data.activeStation.getStreams().get(i);
                break;
            }
        }
        if (stream == null) return null;

        bundle = new Bundle();
        bundle.putString("id", Data.activeStation.getId());
        bundle.putInt("vastID", 0);
        bundle.putBoolean("isSideChannel", false);
        // Spaces become %20, so "Radio One" is stored as "Radio%20One".
        bundle.putString("name", Data.activeStation.getTitle().replace(" ", "%20"));
        bundle.putString("streamURL", stream.getUrl());
        // Song metadata URL: PRIMARY_ENDPOINT, then CURRENT_SONG_ENDPOINT, the station ID and
        // ".js", with platform and app version as query parameters.
        bundle.putString("sbmURL", DBConfig.PRIMARY_ENDPOINT+DBConfig.CURRENT_SONG_ENDPOINT+Data.activeStation.getId()+".js?platform=android&version="+BuildConfig.VERSION_NAME);
        bundle.putString("mount", null);
        bundle.putString("mountLQ", null);
        bundle.putString("mountHQ", null);
        bundle.putString("sanitizedUrl", Data.activeStation.getSanitizedTitle());
        bundle.putString("triggeredBy", "user");
        // Ad unit IDs come from the app details, trimmed, or null when the details or the unit are
        // missing.
        bundle.putString("adBanner", Data.appDetail != null && Config.isNotNull(Data.appDetail.getAdUnitFooter()) ? Data.appDetail.getAdUnitFooter().trim() : null);
        bundle.putString("adInterstitial", Data.appDetail != null && Config.isNotNull(Data.appDetail.getAdUnitInterstitial()) ? Data.appDetail.getAdUnitInterstitial().trim() : null);
        bundle.putInt("forceLogin", 0);
        return bundle;
    }



    /**
     * Enables or disables both play/pause buttons together; they are disabled while the player
     * connects or is being built.
     */
    private void buttonEnabled(Boolean enabled) {
        btn_play_pause.setEnabled(enabled);
        btn_mini_play_pause.setEnabled(enabled);
    }


    /**
     * Selected state marks playing on both buttons, and the station list is refreshed to match.
     */
    private void changePlayPauseState(Boolean play_state){
        btn_play_pause.setSelected(play_state);
        btn_mini_play_pause.setSelected(play_state);

        if(StationsFragment.getInstance()!=null)StationsFragment.getInstance().updateData();
    }

    /**
     * Last track ID shown by nowPlayData; starts at "0", so the first call is not stopped by its
     * null check.
     */
    private String trackID = "0";
    private void updateNotification() {
        // Brings PlayerService in line with the play state: before the service has a media
        // controller it is started with ACTION_PLAY or ACTION_PAUSE, as a foreground service from
        // Android O on; afterwards the controller's transport controls are used.
        if (Config.playerService == null) Config.playerService = PlayerService.instance();

        if (Config.playerService.mediaController == null) {
            Intent intent = new Intent(getContext(), Config.playerService.getClass());

            if (getPlaying())
                intent.setAction(PlayerService.ACTION_PLAY);
            else
                intent.setAction(PlayerService.ACTION_PAUSE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getContext().startForegroundService(intent);
            } else {
                getContext().startService(intent);
            }
        } else {
            if (getPlaying())
                Config.playerService.mediaController.getTransportControls().play();
            else
                Config.playerService.mediaController.getTransportControls().pause();
        }
    }

    /**
     * Toggles between play and pause without changing press-pause.
     */
    public void reselectStation() {
        if (fs_radioPlayer != null) {
            if (getPlaying()) {
                pause();
            } else {
                play();
            }
        }
    }

    /**
     * Requests audio focus before each play, but a denied request does not stop playback; does
     * nothing when already playing or with no player.
     */
    public void play() {
        if (fs_radioPlayer != null && !getPlaying()) {
            requestAudioFocus();
            fs_radioPlayer.play();
        }
    }

    /**
     * Does nothing unless a player exists and is playing.
     */
    public void pause() {
        if (fs_radioPlayer != null && getPlaying()) {
            fs_radioPlayer.pause();
        }
    }

    public void stop() {
        if (fs_radioPlayer != null) {
            fs_radioPlayer.stop();
        }
    }

    /**
     * Pauses as a user pause, so the auto-resume callbacks leave it paused, and sets the sleep
     * button tint back to white; does nothing when not playing.
     */
    public void sleep_mode() {
        if (fs_radioPlayer != null && getPlaying()) {
            fs_radioPlayer.setPressPause(true);
            fs_radioPlayer.pause();
            btn_sleep_mode.setImageTintList(ColorStateList.valueOf(white));
        }
    }

    /**
     * False while no player exists, so a toggle then falls to play, which itself does nothing
     * without a player.
     */
    public Boolean getPlaying() {
        return fs_radioPlayer != null ? fs_radioPlayer.getPlaying() : false;
    }

    public Boolean getPressPause() {
        return fs_radioPlayer != null ? fs_radioPlayer.getPressPause() : false;
    }

    public void setPressPause(Boolean pressPause) {
        if (fs_radioPlayer != null) {
            fs_radioPlayer.setPressPause(pressPause);
        }
    }

    /**
     * Quality changes run only while playing.
     */
    public void changeStreamQuality(){
        if (fs_radioPlayer != null && fs_radioPlayer.getRadioPlayerListener() != null && getPlaying()) {
            fs_radioPlayer.getRadioPlayerListener().onchangeStreamQuality();
        }
    }

    /**
     * lyt_full_size is made visible as soon as the sheet slides and set GONE only when the sheet
     * collapses or hides.
     */
    public Boolean getViewIsFullSize(){
        return lyt_full_size.getVisibility()==View.VISIBLE;
    }

    /**
     * Sets the container padding at once as well as through the sheet callback.
     */
    public void showMiniSize(Boolean mini_size){
        if(mini_size){
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }else{
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        MainActivity.Current.containerPadding(mini_size);
    }

    /**
     * Placeholder track built from the station's own title and subtitle, with track ID "1", so the
     * views have text before song data arrives.
     */
    public void nowPlayingTask(){
        Track nowPlaying = new Track();
        nowPlaying.setTitle(Data.activeStation.getTitle());
        nowPlaying.setSubtitle(Data.activeStation.getSubtitle());
        nowPlaying.setStationId(Data.activeStation.getId());
        nowPlaying.setTrackId("1");

        setNowPlaying(nowPlaying);
    }


    /**
     * Set by requestAudioFocus; abandonAudioFocus does nothing while it is null.
     */
    private AudioManager audioManager;
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.e("AudioFocus", "focusChange : " + focusChange);
        // Returns when the player exists without a listener. Permanent and transient losses both
        // go through onAudioFocusLoss, which clears press-pause; ducking and transient gains are
        // only logged; a full gain resumes unless the user paused. Exceptions from the listener
        // calls are caught and ignored.
        if (fs_radioPlayer != null && fs_radioPlayer.getRadioPlayerListener() == null) return;

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.e("AudioFocus", "AUDIOFOCUS_LOSS");
                try {
                    fs_radioPlayer.getRadioPlayerListener().onAudioFocusLoss();
                } catch (Exception ex) {
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.e("AudioFocus", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time
                Log.e("AudioFocus", "AUDIOFOCUS_LOSS_TRANSIENT");
                try {
                    fs_radioPlayer.getRadioPlayerListener().onAudioFocusLoss();
                } catch (Exception ex) {
                }
                break;

            case (AudioManager.AUDIOFOCUS_GAIN_TRANSIENT):
                Log.i("AudioFocus", "AUDIOFOCUS_GAIN_TRANSIENT");
                break;
            case (AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK):
                Log.i("AudioFocus", "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                break;
            case (AudioManager.AUDIOFOCUS_GAIN):
                Log.i("AudioFocus", "AUDIOFOCUS_GAIN");
                if (!getPressPause()) {
                    try {
                        fs_radioPlayer.getRadioPlayerListener().onAudioFocusGain();
                    } catch (Exception ex) {
                    }
                }
                break;
        }
    }

    /**
     * Requests permanent focus for STREAM_MUSIC with this fragment as listener and returns whether
     * it was granted; the callers in this class ignore the result.
     */
    private boolean requestAudioFocus() {
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.e("AudioFocus", "AUDIO FOCUS");
            return true;
        } else {
            Log.e("AudioFocus", "FAILED TO GET AUDIO FOCUS");
            return false;
        }
    }

    /**
     * Gives focus up only when the user paused or no player exists; a pause, stop or error without
     * press-pause keeps focus.
     */
    private void abandonAudioFocus() {
        if (audioManager == null) return;
        if (fs_radioPlayer != null && !getPressPause()) return;
        int result = audioManager.abandonAudioFocus(this);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.e("AudioFocus", "ABANDON AUDIO FOCUS");
        } else {
            Log.e("AudioFocus", "FAILED TO ABANDON AUDIO FOCUS");
        }
    }

    /**
     * Makes sure a placeholder track exists, then redraws image, text and logo when a player
     * exists and a track is known.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(Data.activeStation!=null && Data.activeStation.getNow_playing()==null){
            nowPlayingTask();
        }

        if (fs_radioPlayer != null && getNowPlaying()!=null) {
            nowPlayingImage();
            trackInfo();
            setLogo();
            nowPlayData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops and releases the player before clearing the shared instance. fs_radioPlayer is
        // nulled before abandonAudioFocus, which lets its press-pause guard pass, so focus is
        // given up here whenever it was requested.
        this.stop();
        player_bundle = null;

        if (fs_radioPlayer != null) {
            fs_radioPlayer.releaseAll();
        }
        fs_radioPlayer = null;
        stationPlayer = null;
        this.abandonAudioFocus();

        super.onDestroy();

        // Afterwards asks the runtime to run garbage collection.
        System.gc();
    }
}
