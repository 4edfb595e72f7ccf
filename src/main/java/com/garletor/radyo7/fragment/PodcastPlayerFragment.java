/*
 * Runs the podcast player screen: an outer bottom sheet cross-fades a full-size and a mini player
 * layout, and a nested sheet shows the active show's episode list. Shared static state in Data
 * (activeShow, activeEpisode) chooses what plays, and each episode's resume point is kept in the
 * default SharedPreferences under "episode_<id>" in milliseconds. handler() wires the views and
 * ends with changePodcast(), which loads images and text, then calls startPlayer(); after a
 * one-second delay that calls createPlayer(), which configures an FS_PodcastPlayer and starts it
 * at the saved position. The player's listener callbacks re-enable the buttons, start or stop the
 * once-a-second position loop and move to the next or previous episode. User pauses are recorded
 * as "press pause" so the automatic resume paths (buffering, start, audio focus, network) leave
 * playback paused.
 */
package com.garletor.radyo7.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.cydarex.player.FS_PodcastPlayer;
import com.cydarex.player.ads.FS_AdView;
import com.cydarex.player.custom.TaskKillableRunnable;
import com.cydarex.player.process.AsyncResponse;
import com.cydarex.player.process.TaskRunner;
import com.cydarex.player.receiver.NetworkUtil;
import com.cydarex.player.view.PodcastPlayerView;
import com.google.android.exoplayer2.Player;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.garletor.radyo7.R;
import com.garletor.radyo7.activity.MainActivity;
import com.garletor.radyo7.activity.SleepModeActivity;
import com.garletor.radyo7.adapter.EpisodesAdapter;
import com.garletor.radyo7.data.DBConfig;
import com.garletor.radyo7.model.Show;
import com.garletor.radyo7.model.ShowEpisode;
import com.garletor.radyo7.service.PlayerService;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Data;
import com.garletor.radyo7.util.Event;
import com.garletor.radyo7.util.ItemClickSupport;
import com.garletor.radyo7.util.PlayerConfig;
import com.garletor.radyo7.util.Utils;

import java.io.File;

/**
 * Implements the audio focus listener so that requestAudioFocus can register this fragment;
 * onAudioFocusChange forwards focus gain and loss to the player listener.
 */
public class PodcastPlayerFragment extends BaseFragment implements AudioManager.OnAudioFocusChangeListener{

    /**
     * Set when an instance is made (newInstance, or the FragmentManager restoring the player after
     * a recreate) and cleared in onDestroy; getInstance returns null outside that span.
     */
    public static PodcastPlayerFragment podcastPlayer;
    /**
     * Settings bundle for the active episode, built by setPlayerEpisode; null when no episode is
     * active. It is rebuilt on each next or previous step.
     */
    private Bundle player_bundle;
    /**
     * Pending one-second delay before createPlayer. A null value marks it as cancelled:
     * changePodcast cancels it and sets it to null, and onFinish returns early when it finds null.
     */
    private CountDownTimer countDownTimerPlayer = null;
    /**
     * Created lazily in createPlayer and then reused for later episodes, so its listener is
     * attached only once. onDestroy releases it and sets it to null, which is why most methods
     * check it for null first.
     */
    public FS_PodcastPlayer fs_podcastPlayer;
    /**
     * Random default background chosen on each changePodcast; nowPlayingImage and
     * nowPlayingBGImage fall back to it when the show or episode has no image URL.
     */
    private String defaultImageUrl = null;
    /**
     * Built with no Looper argument, so it posts onEverySecond to the looper of the thread that
     * constructs the fragment.
     */
    private Handler player_seek_handler = new Handler();
    /**
     * Default preferences, assigned in handler(); every read or write of an "episode_<id>" resume
     * point depends on that assignment having run.
     */
    SharedPreferences settings;
    /**
     * Shared editor field that every position writer reassigns before use.
     */
    SharedPreferences.Editor editor;
    /**
     * Created once in handler(). changePodcast loads it with a count of 1, and the episodes sheet
     * or button raises that to the full episode count whenever the adapter holds fewer items.
     */
    private EpisodesAdapter episodesAdapter;

    @BindView(R.id.fs_ad_view_layout)
    FrameLayout fs_ad_view_layout;

    @BindView(R.id.fs_ad_view)
    FS_AdView fs_ad_view;

    /**
     * Used as the nested episodes bottom sheet through BottomSheetBehavior.from(scview), not as a
     * scrolling app bar.
     */
    @BindView(R.id.scview)
    AppBarLayout scview;

    /**
     * Full-size and mini layouts are cross-faded by the outer sheet; getViewIsFullSize reads the
     * full-size layout's visibility.
     */
    @BindView(R.id.lyt_full_size)
    CoordinatorLayout lyt_full_size;

    @BindView(R.id.lyt_mini_size)
    CoordinatorLayout lyt_mini_size;

    //Podcast Player Full Size
    @BindView(R.id.lyt_player)
    PodcastPlayerView lyt_player;

    @BindView(R.id.btn_minimize)
    AppCompatImageButton btn_minimize;

    @BindView(R.id.show_logo)
    ImageView show_logo;

    @BindView(R.id.bg_image)
    ImageView bg_image;

    @BindView(R.id.track_title)
    TextView track_title;

    @BindView(R.id.track_subtitle)
    TextView track_subtitle;

    @BindView(R.id.btn_episodes)
    FrameLayout btn_episodes;

    @BindView(R.id.start_time)
    TextView start_time;

    @BindView(R.id.end_time)
    TextView end_time;

    /**
     * Max is set to the duration in milliseconds in onPlayerStarted, so progress values are
     * playback positions in ms.
     */
    @BindView(R.id.player_seek)
    SeekBar player_seek;

    @BindView(R.id.btn_play_pause)
    AppCompatImageButton btn_play_pause;

    @BindView(R.id.btn_skip_previous)
    AppCompatImageButton btn_skip_previous;

    @BindView(R.id.btn_skip_next)
    AppCompatImageButton btn_skip_next;

    /**
     * Tinted colorPrimary in handler() when sleep mode is on, and reset to white when sleep_mode()
     * pauses playback.
     */
    @BindView(R.id.btn_sleep_mode)
    public AppCompatImageButton btn_sleep_mode;

    //Podcast Player Mini Size
    @BindView(R.id.mini_track_title)
    TextView mini_track_title;

    @BindView(R.id.mini_track_subtitle)
    TextView mini_track_subtitle;

    @BindView(R.id.player_mini_seek)
    SeekBar player_mini_seek;

    @BindView(R.id.btn_mini_play_pause)
    AppCompatImageButton btn_mini_play_pause;

    @BindView(R.id.btn_mini_skip_previous)
    AppCompatImageButton btn_mini_skip_previous;

    @BindView(R.id.btn_mini_skip_next)
    AppCompatImageButton btn_mini_skip_next;

    @BindView(R.id.mini_track_image)
    ImageView mini_track_image;

    //Episodes
    @BindView(R.id.rv_episodes)
    RecyclerView rv_episodes;

    @BindView(R.id.txt_episodes)
    TextView txt_episodes;

    @BindView(R.id.img_arrow)
    ImageView img_arrow;

    @BindView(R.id.lyt_btn_episodes)
    LinearLayout lyt_btn_episodes;

    @BindColor(R.color.white)
    int white;

    @BindColor(R.color.black)
    int black;

    @BindColor(R.color.colorPrimary)
    int color_primary;

    @BindColor(R.color.transparent)
    int transparent;

    @BindString(R.string.app_name)
    String app_name;

    @BindDrawable(R.drawable.bg_btn_episodes)
    Drawable bg_btn_episodes;

    @BindDrawable(R.drawable.ic_minimize)
    Drawable ic_minimize;

    @BindDrawable(R.drawable.ic_minimize_black)
    Drawable ic_minimize_black;

    @BindDrawable(R.drawable.bg_fill_btn_episodes)
    Drawable bg_fill_btn_episodes;

    @BindDrawable(R.drawable.player_background)
    Drawable player_background;

    @BindDrawable(R.drawable.bg_player_episodes)
    Drawable bg_player_episodes;

    @BindDrawable(R.drawable.bg_player_episodes_default)
    Drawable bg_player_episodes_default;

    /**
     * Peek height of the outer sheet, so the collapsed sheet shows exactly the mini player strip.
     */
    @BindDimen(R.dimen.mini_player_height)
    int mini_player_height;

    @BindView(R.id.bottom_sheet)
    FrameLayout mBottomSheet;

    /**
     * Outer sheet that switches between the full and mini player; scBottomSheetBehavior below
     * drives the episodes list.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private BottomSheetBehavior scBottomSheetBehavior;
    /**
     * Set true in onPlayerStarted and false on pause, stop, release and completion; onEverySecond
     * does nothing and stops reposting itself once it is false.
     */
    private Boolean player_seek_running;
    /**
     * Position and duration in ms, read by updateTime to format the two time labels.
     */
    private int player_seek_current = 0;
    private int player_seek_duration = 0;

    private DisplayMetrics metrics;
    /**
     * Assigned on each requestAudioFocus; abandonAudioFocus returns early while it is still null,
     * that is, when focus was never requested.
     */
    private AudioManager audioManager;

    // Saves the playback position every second and updates the seek bars and time labels
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            // This flag ends the loop; the pause, stop, release and completion callbacks also
            // remove any pending post so a queued tick does not run late.
            if (true == player_seek_running) {
                // A resume point is written only while the podcast is the active player and the
                // position is above zero, so the saved point is not overwritten with 0 before
                // playback advances.
                if (fs_podcastPlayer != null && getPlaying() && fs_podcastPlayer.getCurrentPosition() > 0 && player_seek != null && PlayerConfig.active_player == PlayerConfig.PLAYER_PODCAST){
                    // Same key format as every other reader and writer in this class; an episode
                    // with id 42 uses "episode_42".
                    String key = "episode_" + Data.activeEpisode.getId();
                    // Remove and put are applied in that order, so the key ends up holding the
                    // current position.
                    editor = settings.edit();
                    editor.remove(key);
                    editor.apply();
                    editor.putLong(key, fs_podcastPlayer.getCurrentPosition());
                    editor.apply();
                    player_seek.setProgress((int) fs_podcastPlayer.getCurrentPosition());
                    player_mini_seek.setProgress((int) fs_podcastPlayer.getCurrentPosition());
                }
                // Kept apart from the save above, so the time labels keep ticking even when the
                // position is 0 or another player is active.
                if (fs_podcastPlayer != null && getPlaying()) {
                    player_seek_current = (int) fs_podcastPlayer.getCurrentPosition();
                    updateTime();
                    // Reposts itself every 1000 ms for as long as the player reports that it is
                    // playing.
                    player_seek_handler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Registers itself in the static field, so both newInstance and a framework-made instance are
     * returned by getInstance; layoutId names the layout for BaseFragment to use.
     */
    public PodcastPlayerFragment() {
        podcastPlayer = this;
        layoutId = R.layout.fragment_podcast_player;
    }

    public static PodcastPlayerFragment newInstance() {
        podcastPlayer = new PodcastPlayerFragment();
        return podcastPlayer;
    }

    public static PodcastPlayerFragment getInstance(){
        return podcastPlayer;
    }

    @Override
    protected void viewRef(View v) {
    }

    /**
     * Sets up preferences, both sheets, all button and seek listeners and the episode list, then
     * calls changePodcast as its last step to choose and start an episode. It relies on the bound
     * view fields already being set.
     */
    @Override
    protected void handler() {

        // Must run before any listener or changePodcast reads a saved position.
        settings = PreferenceManager.getDefaultSharedPreferences(getContext());

        player_seek.setVisibility(View.VISIBLE);

        btn_sleep_mode.setImageTintList(ColorStateList.valueOf(Config.isSleepMode?color_primary:white));

        // The outer sheet starts expanded, so the player first appears full size; when collapsed,
        // the mini layout's height stays visible.
        bottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);
        bottomSheetBehavior.setPeekHeight(mini_player_height);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                switch (newState){
                    // Collapsing also sends a minimize analytics event, then falls through into
                    // HIDDEN for the shared layout changes, so both states show only the mini
                    // layout.
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        lyt_full_size.setVisibility(View.GONE);
                        lyt_full_size.setAlpha(0f);
                        lyt_mini_size.setAlpha(1f);
                        MainActivity.Current.containerPadding(true);
                        if(null != Data.activeShow)
                            Config.sendAnalyticsEvent(getContext(), Event.minimize, "Show : "+Data.activeShow.getSanitized_title(), Event.playerUI, false);
                        // falls through
                    case BottomSheetBehavior.STATE_HIDDEN:
                        lyt_full_size.setVisibility(View.GONE);
                        lyt_full_size.setAlpha(0f);
                        lyt_mini_size.setAlpha(1f);
                        MainActivity.Current.containerPadding(true);
                        break;
                    // Expanded hides the mini layout and makes the full one opaque;
                    // containerPadding(false) is the same call showMiniSize makes when expanding.
                    case BottomSheetBehavior.STATE_EXPANDED:
                        lyt_mini_size.setVisibility(View.GONE);
                        lyt_mini_size.setAlpha(0f);
                        lyt_full_size.setAlpha(1f);
                        if(null != Data.activeShow)
                            Config.sendAnalyticsEvent(getContext(), Event.maximize, "Show : "+Data.activeShow.getSanitized_title(), Event.playerUI, false);
                        MainActivity.Current.containerPadding(false);
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
                if(lyt_full_size.getVisibility() == View.GONE){
                    lyt_full_size.setVisibility(View.VISIBLE);
                    MainActivity.Current.containerPadding(false);
                }
                if(lyt_mini_size.getVisibility() == View.GONE){
                    lyt_mini_size.setVisibility(View.VISIBLE);
                    MainActivity.Current.containerPadding(true);
                }
                lyt_full_size.setAlpha(v);
                lyt_mini_size.setAlpha(1-v);
            }
        });

        // The episodes sheet starts collapsed, with the list hidden until the user opens it.
        scBottomSheetBehavior = BottomSheetBehavior.from(scview);
        scBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        scBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                switch (newState){
                    // Collapsed: the list is hidden, the arrow turns to 180 degrees and the
                    // default sheet background returns.
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        btn_episodes.setBackgroundColor(transparent);
                        lyt_btn_episodes.setBackground(bg_btn_episodes);
                        txt_episodes.setTextColor(white);
                        img_arrow.setImageTintList(ColorStateList.valueOf(white));
                        img_arrow.setRotation(180f);
                        rv_episodes.setVisibility(View.GONE);
                        scview.setBackground(bg_player_episodes_default);
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        btn_episodes.setBackgroundColor(transparent);
                        scview.setBackground(bg_player_episodes);
                        break;
                    // Expanded and half-expanded both show the list and point the arrow at 0
                    // degrees; only full expansion fills the episodes button white.
                    case BottomSheetBehavior.STATE_EXPANDED:
                        btn_episodes.setBackgroundColor(white);
                        if(null==lyt_btn_episodes){
                            return ;
                        }
                        lyt_btn_episodes.setBackground(bg_fill_btn_episodes);
                        txt_episodes.setTextColor(white);
                        img_arrow.setImageTintList(ColorStateList.valueOf(white));
                        img_arrow.setRotation(0f);
                        rv_episodes.setVisibility(View.VISIBLE);
                        scview.setBackground(bg_player_episodes);
                        break;
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        if(null==lyt_btn_episodes){
                            return ;
                        }
                        btn_episodes.setBackgroundColor(transparent);
                        lyt_btn_episodes.setBackground(bg_fill_btn_episodes);
                        txt_episodes.setTextColor(white);
                        img_arrow.setImageTintList(ColorStateList.valueOf(white));
                        img_arrow.setRotation(0f);
                        rv_episodes.setVisibility(View.VISIBLE);
                        scview.setBackground(bg_player_episodes);
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
                // Posted to the UI thread. It shows the list in every state except collapsed and
                // fills the adapter up to the full episode count if it holds fewer.
                getLifecycleActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rv_episodes.setVisibility(scBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED ? View.GONE : View.VISIBLE);

                        if (null != episodesAdapter && episodesAdapter.getItemCount() < Data.activeShow.getEpisodes().size()) {
                            episodesAdapter.updateData(Data.activeShow.getEpisodes(), Data.activeShow.getEpisodes().size());
                        }
                    }
                });
            }
        });

        // The first press closes the episodes list if it is open; a press with the list already
        // closed minimizes the whole player.
        btn_minimize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                    btn_minimize.getDrawable().setTint(white);
                    scBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }else{
                    showMiniSize(true);
                }
            }
        });

        lyt_mini_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMiniSize(false);
            }
        });

        // Recording press pause before pausing stops onPlayerBuffering, onPlayerStarted and audio
        // focus gain from resuming on their own; clearing it before play lets those paths resume
        // again.
        btn_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fs_podcastPlayer != null) {
                    if (getPlaying()) {
                        Config.sendAnalyticsEvent(getContext(), Event.pause, "Show : "+Data.activeShow.getSanitized_title(), Event.playerUI, false);
                        setPressPause(true);
                        pause();
                    } else {
                        Config.sendAnalyticsEvent(getContext(), Event.play, "Show : "+Data.activeShow.getSanitized_title(), Event.playerUI, false);
                        setPressPause(false);
                        play();
                    }
                }
            }
        });

        btn_mini_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fs_podcastPlayer != null) {
                    if (getPlaying()) {
                        Config.sendAnalyticsEvent(getContext(), Event.pause, "Show : "+Data.activeShow.getSanitized_title(), Event.playerUI, false);
                        setPressPause(true);
                        pause();
                    } else {
                        Config.sendAnalyticsEvent(getContext(), Event.play, "Show : "+Data.activeShow.getSanitized_title(), Event.playerUI, false);
                        setPressPause(false);
                        play();
                    }
                }
            }
        });

        // Skip buttons pass isClick = true, so the target episode restarts from 0 instead of its
        // saved point.
        btn_skip_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prevEpisode(true);
            }
        });

        btn_skip_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextEpisode(true);
            }
        });

        btn_mini_skip_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prevEpisode(true);
            }
        });

        btn_mini_skip_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextEpisode(true);
            }
        });

        btn_sleep_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), SleepModeActivity.class));
            }
        });

        // Acts only while the full-size layout is visible. It toggles the episodes sheet and fills
        // the adapter to the full list before expanding it.
        btn_episodes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getViewIsFullSize() && scBottomSheetBehavior != null) {
                    getLifecycleActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(scBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED || scBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED){
                                scBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }else{
                                if (null != episodesAdapter && episodesAdapter.getItemCount() < Data.activeShow.getEpisodes().size()) {
                                    episodesAdapter.updateData(Data.activeShow.getEpisodes(), Data.activeShow.getEpisodes().size());
                                }
                                scBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }
                    });
                }
            }
        });

        player_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled. The progressbar updates from onEverySecond report
                // fromUser false, so they never trigger a seek.
                if (fromUser){
                    // The dragged position in ms becomes the new resume point before the player
                    // seeks to it.
                    String episode_key = "episode_" + Data.activeEpisode.getId();
                    editor = settings.edit();
                    editor.remove(episode_key);
                    editor.apply();
                    editor.putLong(episode_key, progress);
                    editor.apply();
                    fs_podcastPlayer.seekTo(progress);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        player_mini_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser){
                    String episode_key = "episode_" + Data.activeEpisode.getId();
                    editor = settings.edit();
                    editor.remove(episode_key);
                    editor.apply();
                    editor.putLong(episode_key, progress);
                    editor.apply();
                    fs_podcastPlayer.seekTo(progress);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        rv_episodes.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        if(episodesAdapter == null){
            episodesAdapter = new EpisodesAdapter(getContext());
            rv_episodes.setAdapter(episodesAdapter);
        }
        // Negative positions are ignored. Tapping the active episode toggles play and pause;
        // tapping another one switches to it.
        ItemClickSupport.addTo(rv_episodes).setOnItemClickListener((recyclerView, position, v) -> {
            if(position < 0){
                return ;
            }
            if(null != Data.activeEpisode && Data.activeEpisode.getId() == Data.activeShow.getEpisodes().get(position).getId()){
                reSelectEpisode();
                if(null != episodesAdapter){
                    episodesAdapter.notifyDataSetChanged();
                }
            }else{
                getLifecycleActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list closes and redraws before the active episode changes, so the
                        // adapter's highlight follows the new selection.
                        scBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        if(null != episodesAdapter){
                            episodesAdapter.notifyDataSetChanged();
                        }

                        Data.activeEpisode = Data.activeShow.getEpisodes().get(position);
                        Long episode_seek = Data.activeEpisode != null ? settings.getLong("episode_"+Data.activeEpisode.getId(),0) : 0;
                        // A saved point within 5 s of the end, or past it, resets to 0 so the
                        // episode starts over. For a 600 s episode the limit is 595000 ms, so a
                        // saved 596000 resets.
                        if(episode_seek >= Data.activeEpisode.getDuration() * 1000 - 5000){
                            String episode_key = "episode_" + Data.activeEpisode.getId();
                            editor = settings.edit();
                            editor.remove(episode_key);
                            editor.apply();
                            editor.putLong(episode_key, 0);
                            editor.apply();
                        }
                        // Releases the current playback if it is playing, then starts the newly
                        // chosen episode.
                        playerTimer();
                    }
                });
            }
        });

        changePodcast();
    }

    /**
     * Picks the first episode at or after the active one that has a file and a saved position of 0
     * or more than 10 s before its end. getPosition() is treated as the episode's index in
     * getEpisodes().
     * Example: an 1800 s episode qualifies while its saved position is below 1790000 ms.
     */
    public void changePodcast(){
        if(Data.activeShow == null){
            return ;
        }
        Boolean changeEpisode = false;
        Boolean hasFile = false;
        // With no active episode or no episode list, the search is skipped, so changeEpisode stays
        // false and the branch below clears the saved points and returns.
        if(Data.activeEpisode != null && null != Data.activeShow.getEpisodes()){
            for(int i = 0; i < Data.activeShow.getEpisodes().size(); i++){
                if(i >= Data.activeEpisode.getPosition()){
                    if(Config.isNotNull(Data.activeShow.getEpisodes().get(i).getFile())){
                        hasFile = true;
                        Long episode_seek = (Data.activeShow.getEpisodes().get(i) != null ? settings.getLong("episode_"+Data.activeShow.getEpisodes().get(i).getId(),0) : 0);
                        if(episode_seek == 0 || episode_seek < Data.activeShow.getEpisodes().get(i).getDuration() * 1000 - 10000){
                            Data.activeEpisode = Data.activeShow.getEpisodes().get(i);
                            changeEpisode = true;
                            break;
                        }
                    }
                }
            }
        }
        // When nothing qualifies, all saved positions of the show are cleared and the choice is
        // made again if an episode with a file is at or after the active one. On the retry, each
        // such episode qualifies, as one never started (saved 0) always does. Without one, nothing
        // is chosen.
        if(changeEpisode == false){
            editor = settings.edit();
            for (ShowEpisode episode: Data.activeShow.getEpisodes()) {
                if(episode == null){
                    continue;
                }
                editor.remove("episode_"+episode.getId());
            }
            editor.apply();
            if(hasFile) changePodcast();
            return ;
        }

        // The old player is stopped and released but stays assigned, so createPlayer reuses the
        // same object and its listener instead of making a new one.
        if(fs_podcastPlayer != null){
            fs_podcastPlayer.stop();
            fs_podcastPlayer.releasePlayer();
        }

        // Cancelling and nulling the pending start means a createPlayer already scheduled for the
        // previous episode does not fire.
        if(countDownTimerPlayer != null)
            countDownTimerPlayer.cancel();

        countDownTimerPlayer = null;

        // The list restarts at a count of 1; the episodes sheet or button later expands it to the
        // full list.
        episodesAdapter.updateData(Data.activeShow.getEpisodes(),1);

        // First stage: falls back to the first episode if none is active, picks a default image,
        // loads the logo and background, fills the text and refreshes dependents. Any exception is
        // swallowed, so one failing step silently skips the steps after it.
        Thread tasks = new Thread() {
            @Override
            public void run() {
                try {
                    if(Data.activeEpisode == null){
                        Data.activeEpisode = Data.activeShow.getEpisodes().get(0);
                    }
                    defaultImageUrl = Config.randomDefaultPlayerBackground();
                    nowPlayingImage();
                    nowPlayingBGImage();
                    episodeInfo();
                    nowPlayData();
                }catch(Exception e){
                }

            }
        };

        // Second stage: a chosen episode with no file moves on to the next one (not as a click);
        // otherwise startPlayer schedules player creation.
        Thread postExecuteRunnable = new Thread() {
            @Override
            public void run() {
                try {
                    if(!Config.isNotNull(Data.activeEpisode.getFile())){
                        nextEpisode(false);
                    }else{
                        startPlayer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The second stage is queued only from the first stage's processFinish, so images and text
        // are set before playback starts.
        new TaskRunner().executeAsync(new TaskKillableRunnable(tasks, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                new TaskRunner().executeAsync(new TaskKillableRunnable(postExecuteRunnable, item -> {
                }));
            }
        }));

        // If the player is minimized when the episode changes, the outer sheet expands again after
        // a one-second delay.
        if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED){
            new CountDownTimer(1000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    cancel();
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }.start();
        }
    }

    /**
     * Releases the player only if it is playing, then, once that task finishes, refreshes the text
     * and schedules startPlayer when the active episode has a file. An episode without a file
     * leaves the player released and not restarted.
     */
    public void playerTimer(){
        Thread tasks = new Thread() {
            @Override
            public void run() {
                try {
                    if(getPlaying()) {
                        fs_podcastPlayer.releasePlayer();
                    }
                }catch(Exception e){
                }

            }
        };

        Thread postExecuteRunnable = new Thread() {
            @Override
            public void run() {
                try {
                    if(Config.isNotNull(Data.activeEpisode.getFile())) {
                        episodeInfo();
                        startPlayer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        new TaskRunner().executeAsync(new TaskKillableRunnable(tasks, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                new TaskRunner().executeAsync(new TaskKillableRunnable(postExecuteRunnable, item -> {
                }));
            }
        }));

    }

    /**
     * Builds the settings bundle, creates the player and attaches its listener on first use only,
     * applies fixed settings (Turkish language and region, banner but no interstitial, portrait,
     * no throttle, not car mode), then starts at the saved position.
     */
    private void createPlayer(){
        player_bundle = setPlayerEpisode();
        if (fs_podcastPlayer == null) {
            fs_podcastPlayer = new FS_PodcastPlayer(getLifecycleActivity());
            setPlayerListener();
        }

        fs_podcastPlayer.setTablet(false);
        fs_podcastPlayer.setServiceURL(DBConfig.PRIMARY_ENDPOINT);
        fs_podcastPlayer.setLanguage("tr");
        fs_podcastPlayer.setRegion("tr");
        fs_podcastPlayer.setHasInterstitial(false);
        fs_podcastPlayer.setHasBanner(true);
        fs_podcastPlayer.setViewOrientation(Configuration.ORIENTATION_PORTRAIT);
        fs_podcastPlayer.setHasThrottleConnection(false);
        fs_podcastPlayer.setCarMode(false);
        fs_podcastPlayer.podcastPlayerSettings(player_bundle);
        fs_podcastPlayer.setPlayerView(lyt_player);
        // Press pause is cleared so that the buffering and started callbacks are free to resume
        // playback.
        fs_podcastPlayer.setPressPause(false);
        requestAudioFocus();
        // Any previous playback is stopped before startPlayer begins the new episode.
        fs_podcastPlayer.stop();

        Long episode_seek = 0L;
        if(Data.activeEpisode != null){
            episode_seek = Data.activeEpisode != null ? settings.getLong("episode_"+Data.activeEpisode.getId(),0) : 0;
            // Only a saved point at or past the full length resets to 0. For a 1200 s episode a
            // saved 1200000 starts over, while 1199000 resumes.
            if(episode_seek >= Data.activeEpisode.getDuration() * 1000){
                String episode_key = "episode_" + Data.activeEpisode.getId();
                editor = settings.edit();
                editor.remove(episode_key);
                editor.apply();
                editor.putLong(episode_key, 0);
                editor.apply();
                episode_seek = 0L;
            }
        }
        fs_podcastPlayer.startPlayer(episode_seek);

    }

    /**
     * Returns null when no episode is active. The media URL prefers a downloaded copy: a file
     * "ep1.mp3" that exists under the root directory becomes "<root>/ep1.mp3"; otherwise the file
     * value is passed on as it is.
     */
    private Bundle setPlayerEpisode() {
        Bundle bundle = null;
        if(Data.activeEpisode != null){
            bundle = new Bundle();
            bundle.putString("mediaURL", new File(Utils.getRootDirPath(getContext()), Data.activeEpisode.getFile()).exists() ? Utils.getRootDirPath(getContext())+"/"+Data.activeEpisode.getFile() : Data.activeEpisode.getFile());
            bundle.putString("sanitizedUrl", Config.isNotNull(Data.activeShow.getSanitized_title()) ? Data.activeShow.getSanitized_title().trim() : null);
            bundle.putString("adInterstitial", "");
            bundle.putString("triggeredBy", "user");
        }
        return bundle;
    }

    /**
     * Delays createPlayer by one second and disables both play buttons until a listener callback
     * enables them. Once changePodcast has nulled countDownTimerPlayer, onFinish does nothing.
     */
    private void startPlayer(){
        countDownTimerPlayer = new CountDownTimer(1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                if(countDownTimerPlayer == null){
                    return ;
                }
                buttonEnabled(false);
                createPlayer();
                cancel();
                countDownTimerPlayer = null;
            }
        }.start();
    }

    /**
     * Handles the player's events. Most of them re-enable the play buttons, because startPlayer
     * disabled them while the player was being built.
     */
    private void setPlayerListener() {
        fs_podcastPlayer.setPodcastPlayerListener(new FS_PodcastPlayer.FS_PodcastPlayerListener() {
            @Override
            public void onPlayerPressPlayButton() {
                buttonEnabled(true);
                fs_podcastPlayer.setPressPause(false);
                // Resumes from the saved preference point for the active episode rather than from
                // the player's own position.
                fs_podcastPlayer.play(settings.getLong("episode_"+Data.activeEpisode.getId(),0));
                requestAudioFocus();
            }

            @Override
            public void onPlayerPressPauseButton() {
                buttonEnabled(true);
                fs_podcastPlayer.setPressPause(true);
                fs_podcastPlayer.pause();
                changePlayPauseState(false);
            }

            @Override
            public void onPlayerConnecting() {
                buttonEnabled(true);
                // Passes through this listener's own buffering handler, which resumes playback
                // unless the user pressed pause. The connecting dialog is shown only in the
                // foreground; otherwise the call passes null, as it does when connection fails or
                // starts.
                fs_podcastPlayer.getPodcastPlayerListener().onPlayerBuffering();
                if(Config.isInForeground(getContext())){
                    PlayerConfig.PlayerConnectionProgressDialog(getContext(), "str_connect_podcast");
                }else{
                    PlayerConfig.PlayerConnectionProgressDialog(getContext(),null);
                }
            }

            @Override
            public void onPlayerConnectingError() {
                PlayerConfig.PlayerConnectionProgressDialog(getContext(),null);
                buttonEnabled(true);
                try{
                    // A failed connection moves to the next unfinished episode (not as a click);
                    // any exception from that is swallowed.
                    nextEpisode(false);
                }catch (Exception e){
                    // nothing to do
                }
            }

            @Override
            public void onPlayerBuffering() {
                // Nothing happens while the throttle flag is set or the user pressed pause.
                // onPlayerError sets the flag and createPlayer clears it, so after an error
                // buffering does not restart playback until a new start.
                if(fs_podcastPlayer.getHasThrottleConnection()){
                }else {
                    if (fs_podcastPlayer.getPressPause()) {
                    }else{
                        if(!getPlaying()){
                            play();
                        }
                    }
                }
            }

            @Override
            public void onPlayerStarted() {
                buttonEnabled(true);
                changePlayPauseState(true);
                // The seek bars' maximum becomes the duration in ms, so their progress maps
                // directly onto positions.
                player_seek_duration = (int) fs_podcastPlayer.getDuration();
                player_seek.setMax(player_seek_duration);
                player_mini_seek.setMax(player_seek_duration);
                PlayerConfig.PlayerConnectionProgressDialog(getContext(),null);
                player_seek_running = true;
                // Starts the one-second loop that saves the position and updates the labels.
                player_seek_handler.postDelayed(onEverySecond, 1000);
                episodeInfo();
                // Begins playback on start unless the user paused it.
                if (!fs_podcastPlayer.getPressPause() && !getPlaying()){
                    play();
                }
            }

            @Override
            public void onPlayerPaused() {
                buttonEnabled(true);
                changePlayPauseState(false);
                // Stopping the flag and removing the callback together ends the position loop at
                // once.
                player_seek_running = false;
                player_seek_handler.removeCallbacks(onEverySecond);
            }

            @Override
            public void onPlayerStopped() {
                buttonEnabled(true);
                changePlayPauseState(false);
                player_seek_running = false;
                player_seek_handler.removeCallbacks(onEverySecond);
            }

            @Override
            public void onPlayerError() {
                buttonEnabled(true);
                fs_podcastPlayer.setPressPause(false);
                // Sets the throttle flag so later buffering events do not try to resume on their
                // own.
                fs_podcastPlayer.setHasThrottleConnection(true);
                changePlayPauseState(false);
            }

            @Override
            public void onPlayerReleased() {
                player_seek_running = false;
                player_seek_handler.removeCallbacks(onEverySecond);
                fs_podcastPlayer.setPressPause(false);
                buttonEnabled(true);
                changePlayPauseState(false);
            }

            @Override
            public void onPlayerCompleted() {
                buttonEnabled(true);
                changePlayPauseState(false);
                player_seek_running = false;
                player_seek_handler.removeCallbacks(onEverySecond);
                // Completion moves to the next episode with isClick false, so the next unfinished
                // one is chosen and keeps its resume point.
                nextEpisode(false);
            }

            @Override
            public void onPlayNextItem() {
                // Needs a network connection. nextEpisode has already changed the active episode,
                // so the bundle is rebuilt for it and playerTimer restarts the player; a null
                // bundle does nothing.
                if(NetworkUtil.connectedOrConnecting(getContext())){
                    Thread tasks = new Thread() {
                        @Override
                        public void run() {
                            player_bundle = setPlayerEpisode();
                            if(player_bundle != null){
                                episodeInfo();
                                fs_podcastPlayer.podcastPlayerSettings(player_bundle);
                                requestAudioFocus();
                                playerTimer();
                            }
                        }
                    };
                    new TaskRunner().executeAsync(new TaskKillableRunnable(tasks, new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                        }
                    }));
                }
            }

            @Override
            public void onPlayPrevItem() {
                // Mirrors onPlayNextItem for the episode that prevEpisode has just made active.
                if(NetworkUtil.connectedOrConnecting(getContext())){
                    Thread tasks = new Thread() {
                        @Override
                        public void run() {
                            player_bundle = setPlayerEpisode();
                            if(player_bundle != null){
                                episodeInfo();
                                fs_podcastPlayer.podcastPlayerSettings(player_bundle);
                                requestAudioFocus();
                                playerTimer();
                            }
                        }
                    };
                    new TaskRunner().executeAsync(new TaskKillableRunnable(tasks, new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                        }
                    }));
                }
            }

            @Override
            public void onAudioFocusGain() {
                // Resumes at the player's current position only when nothing is playing, and
                // clears press pause first.
                if(!getPlaying()){
                    fs_podcastPlayer.setPressPause(false);
                    fs_podcastPlayer.audioFocusGain(fs_podcastPlayer.getCurrentPosition());
                    buttonEnabled(true);
                }
            }

            @Override
            public void onAudioFocusLoss() {
                // Press pause is cleared so that a later focus gain, which checks it in
                // onAudioFocusChange, can resume playback.
                fs_podcastPlayer.setPressPause(false);
                fs_podcastPlayer.audioFocusLoss();
                buttonEnabled(true);
            }

            @Override
            public void onInternetConnectionLoss() {
                // A user-paused player simply stays paused; otherwise losing the network is
                // handled like a loss of audio focus.
                if(getPressPause()){
                    pause();
                }else{
                    fs_podcastPlayer.getPodcastPlayerListener().onAudioFocusLoss();
                    buttonEnabled(true);
                }
            }

            @Override
            public void onInternetConnected() {
                buttonEnabled(true);
                // Resumes through the focus-gain path when nothing plays and the user did not
                // pause; if that throws, changePodcast rebuilds the episode and player.
                if(!getPlaying() && !getPressPause()){
                    try{
                        fs_podcastPlayer.getPodcastPlayerListener().onAudioFocusGain();
                    }catch (Exception e){
                        changePodcast();
                    }
                }
            }

            @Override
            public void onInterstitial() {
                // Shows an interstitial only while the app is in the foreground; any exception
                // from it is swallowed.
                if(Config.isInForeground(getContext())){
                    Thread tasks = new Thread() {
                        @Override
                        public void run() {
                            try {
                                fs_podcastPlayer.interstitial();
                            }catch(Exception e){
                            }
                        }
                    };

                    new TaskRunner().executeAsync(new TaskKillableRunnable(tasks, new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                        }
                    }));
                }
            }

            // These events need no action on this screen.
            @Override
            public void onCreateAd() {
            }

            @Override
            public void onCloseAd() {
            }

            @Override
            public void onChangeStream() {
            }

            @Override
            public void onFavorite(int type,int id, Boolean isAdd) {

            }

            @Override
            public void onShowAdvertisement() {

            }

            @Override
            public void onPlayerSeekToPosition() {
            }

            @Override
            public void onShuffle() {
            }

            @Override
            public void showNotification() {
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                // Makes sure the service reference is set. With no media controller yet, the
                // service is started with the buffer action (as a foreground service on Android O
                // and later); otherwise READY maps to play and IDLE or ENDED map to pause, while
                // other states send nothing.
                if(Config.playerService == null){
                    Config.playerService = PlayerService.instance();
                }
                if(null == Config.playerService.mediaController){
                    Intent serviceIntent = new Intent(getContext(), Config.playerService.getClass());
                    serviceIntent.setAction(PlayerService.ACTION_BUFFER);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getContext().startForegroundService(serviceIntent);
                    }else{
                        getContext().startService(serviceIntent);
                    }
                }else{
                    if(state==Player.STATE_READY){
                        Config.playerService.mediaController.getTransportControls().play();
                    }else if (state==Player.STATE_IDLE || state==Player.STATE_ENDED) {
                        Config.playerService.mediaController.getTransportControls().pause();
                    }
                }
                // Only READY shows the buttons as playing.
                changePlayPauseState(state==Player.STATE_READY ? true : false);
            }
        });
    }

    public Show getShow() {
        return Data.activeShow;
    }

    public ShowEpisode getNowPlaying() {
        return Data.activeEpisode;
    }

    /**
     * Keeps the full and mini play buttons in step.
     */
    private void buttonEnabled(Boolean enable) {
        btn_play_pause.setEnabled(enable);
        btn_mini_play_pause.setEnabled(enable);
    }

    /**
     * The selected state switches the buttons' play and pause look. The episode list and the shows
     * screen are refreshed so their playing markers follow.
     */
    private void changePlayPauseState(Boolean play_pause) {
        btn_play_pause.setSelected(play_pause);
        btn_mini_play_pause.setSelected(play_pause);
        if(null != episodesAdapter){
            episodesAdapter.notifyDataSetChanged();
        }
        if(null != ShowsFragment.getInstance()){
            ShowsFragment.getInstance().updateData();
        }
    }

    /**
     * Uses the same service pattern as onPlaybackStateChanged, but chooses between the play and
     * pause actions from the player's current state.
     */
    private void updateNotification() {
        if(Config.playerService == null){
            Config.playerService = PlayerService.instance();
        }
        if(null == Config.playerService.mediaController){
            Intent serviceIntent = new Intent(getContext(), Config.playerService.getClass());
            if(getPlaying()){
                serviceIntent.setAction(PlayerService.ACTION_PLAY);
            }else{
                serviceIntent.setAction(PlayerService.ACTION_PAUSE);
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getContext().startForegroundService(serviceIntent);
            }else{
                getContext().startService(serviceIntent);
            }
        }else{
            if(getPlaying()){
                Config.playerService.mediaController.getTransportControls().play();
            }else{
                Config.playerService.mediaController.getTransportControls().pause();
            }
        }
    }

    /**
     * Requests focus, then resumes at the player's own position; does nothing without a player or
     * while it is already playing.
     */
    public void play() {
        if (fs_podcastPlayer != null && !getPlaying()) {
            requestAudioFocus();
            fs_podcastPlayer.play(fs_podcastPlayer.getCurrentPosition());
        }
    }

    public void pause() {
        if (fs_podcastPlayer != null && getPlaying()) {
            fs_podcastPlayer.pause();
        }
    }

    public void stop() {
        if (fs_podcastPlayer != null) {
            fs_podcastPlayer.stop();
        }
    }

    /**
     * Marks press pause so no automatic path resumes playback, and resets the sleep icon tint;
     * does nothing unless something is playing.
     */
    public void sleep_mode() {
        if (fs_podcastPlayer != null && getPlaying()) {
            fs_podcastPlayer.setPressPause(true);
            fs_podcastPlayer.pause();
            btn_sleep_mode.setImageTintList(ColorStateList.valueOf(white));
        }
    }

    /**
     * Reports false when no player exists.
     */
    public Boolean getPlaying() {
        return fs_podcastPlayer != null ? fs_podcastPlayer.getPlaying() : false;
    }

    public Boolean getPressPause() {
        return fs_podcastPlayer != null ? fs_podcastPlayer.getPressPause() : false;
    }

    public void setPressPause(Boolean pressPause) {
        if (fs_podcastPlayer != null) {
            fs_podcastPlayer.setPressPause(pressPause);
        }
    }

    /**
     * Formats ms values as mm:ss, or as hh:mm:ss for both labels when the duration reaches an
     * hour. For a duration of 3725000 ms and a position of 65000 ms this shows "00:01:05" and
     * "01:02:05". Hours wrap at 24, and the do-while(false) runs its body exactly once.
     */
    public void updateTime(){
        if(start_time == null || end_time == null){
            return ;
        }
        do{
            int seconds = ( player_seek_duration / 1000) % 60 ;
            int minutes = (( player_seek_duration / (1000*60)) % 60);
            int hours   = (( player_seek_duration / (1000*60*60)) % 24);
            int seconds_current = ( player_seek_current / 1000) % 60 ;
            int minutes_current = (( player_seek_current / (1000*60)) % 60);
            int hours_current   = (( player_seek_current / (1000*60*60)) % 24);
            if(hours==0){
                start_time.setText(String.format(Config.trlocale, "%02d:%02d", minutes_current, seconds_current));
                end_time.setText(String.format(Config.trlocale, "%02d:%02d", minutes, seconds));
            }else{
                start_time.setText(String.format(Config.trlocale, "%02d:%02d:%02d", hours_current, minutes_current, seconds_current));
                end_time.setText(String.format(Config.trlocale, "%02d:%02d:%02d", hours, minutes, seconds));
            }
            try{
                // When player_seek_duration is 0 this division throws, and the catch below absorbs
                // it.
                Log.d("Value: ", String.valueOf(player_seek_current*100/ player_seek_duration));
                if(player_seek.getProgress() >= 100){
                    break;
                }
            } catch(Exception e) {
            }
        }while (false);
    }

    /**
     * Needs both a show and an episode. It refreshes the text and images, the stations screen and
     * the notification state.
     */
    public void nowPlayData() {

        if (getShow() == null || getNowPlaying() == null) {
            return;
        }
        episodeInfo();
        trackImageGallery();

        if (null != StationsFragment.getInstance()) {
            StationsFragment.getInstance().updateData();
        }
        updateNotification();
    }

    /**
     * Logo precedence is the show's square logo, then defaultImageUrl if it is a URL, then a fresh
     * random default. The bitmap arrives later, so both target views are null-checked at that
     * point.
     */
    private void nowPlayingImage() {
        String url_logo_square = null;
        if (getShow() != null && getShow().getUrl_logo_square() != null) {
            url_logo_square = getShow().getUrl_logo_square();
        }else if (Config.hasURL(defaultImageUrl)) {
            url_logo_square = defaultImageUrl;
        }else{
            url_logo_square = Config.randomDefaultPlayerBackground();
        }
        if(metrics == null){
            metrics = getResources().getDisplayMetrics();
        }
        if (Config.isNotNull(url_logo_square)) {
            Glide.with(this).asBitmap()
                    .load(url_logo_square)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .apply(RequestOptions.noTransformation())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if(resource != null && !resource.isRecycled()){
                                if(null != show_logo){
                                    show_logo.setImageBitmap(resource);
                                }
                                if(null != mini_track_image){
                                    mini_track_image.setImageBitmap(resource);
                                }
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {}
                    });
        }
    }

    /**
     * Background precedence is the episode's background, then the show's, then defaultImageUrl,
     * then a fresh random default.
     */
    private void nowPlayingBGImage() {
        String url_background = null;
        if (getNowPlaying() != null){
            url_background = getNowPlaying().getUrl_background();
        }
        if(!Config.hasURL(url_background)){
            if(getShow() != null){
                url_background = getShow().getUrl_background();
            }
        }
        if(!Config.hasURL(url_background)){
            if (Config.hasURL(defaultImageUrl)) {
                url_background = defaultImageUrl;
            }
        }
        if(!Config.hasURL(url_background)){
            url_background = Config.randomDefaultPlayerBackground();
        }
        if(metrics == null){
            metrics = getResources().getDisplayMetrics();
        }
        if (Config.isNotNull(url_background)) {
            Glide.with(this).asBitmap()
                    .load(url_background)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .apply(RequestOptions.noTransformation())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if(resource != null && !resource.isRecycled()){
                                if(null != bg_image){
                                    bg_image.setImageBitmap(resource);
                                }
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {}
                    });

        }
    }

    /**
     * Title and subtitle fall back to the show's values separately: an episode with a title but no
     * subtitle shows its own title with the show's subtitle. Both the full and mini labels are
     * set.
     */
    private void episodeInfo() {
        String title_einfo = "";
        String subtitle_einfo = "";
        if (getNowPlaying() != null && Config.isNotNull(getNowPlaying().getTitle())) {
            title_einfo = getNowPlaying().getTitle();
        }
        if (getNowPlaying() != null && Config.isNotNull(getNowPlaying().getSub_title())) {
            subtitle_einfo = getNowPlaying().getSub_title();
        }
        if (!Config.isNotNull(title_einfo)) {
            if (getShow() != null && Config.isNotNull(getShow().getTitle())) {
                title_einfo = getShow().getTitle();
            }
        }
        if (!Config.isNotNull(subtitle_einfo)) {
            if (getShow() != null && Config.isNotNull(getShow().getSub_title())) {
                subtitle_einfo = getShow().getSub_title();
            }
        }
        track_title.setText(title_einfo);
        track_subtitle.setText(subtitle_einfo);
        mini_track_title.setText(title_einfo);
        mini_track_subtitle.setText(subtitle_einfo);
    }

    private void trackImageGallery() {
        nowPlayingImage();
        nowPlayingBGImage();
    }

    /**
     * Tapping the active episode toggles between pause and play instead of restarting it.
     */
    public void reSelectEpisode(){
        if (fs_podcastPlayer != null){
            if(getPlaying()) {
                pause();
            }else{
                play();
            }
        }
    }

    /**
     * Needs a network connection and a player with a listener. It does nothing at the last episode
     * and passes over episodes without a file by recursion. As a click it restarts the target
     * episode at 0; otherwise it moves on to the next episode that is not yet finished.
     */
    public void nextEpisode(Boolean isClick){
        if(!NetworkUtil.connectedOrConnecting(getContext())){
            return ;
        }
        if (fs_podcastPlayer != null && fs_podcastPlayer.getPodcastPlayerListener() != null) {
            int next_index = Data.activeEpisode.getPosition() + 1;
            // This guard keeps next_index inside the list: with 5 episodes, position 3 moves to 4,
            // while position 4 does nothing.
            if(Data.activeEpisode.getPosition() < Data.activeShow.getEpisodes().size()-1){
                if(Data.activeShow.getEpisodes().get(next_index) != null){
                    Config.sendAnalyticsEvent(getContext(), Event.next, "Show : "+Data.activeShow.getSanitized_title(), Event.playerUI, false);
                    ShowEpisode playing = Data.activeEpisode;
                    Data.activeEpisode = Data.activeShow.getEpisodes().get(next_index);
                    if(!Config.isNotNull(Data.activeEpisode.getFile())){
                        // Each recursion level restores the episode it started from if no episode
                        // with a file follows, so when the list runs out the original episode
                        // stays active.
                        nextEpisode(isClick);
                        if(!Config.isNotNull(Data.activeEpisode.getFile())) Data.activeEpisode = playing;
                        return ;
                    }
                    if(isClick == false){
                        // Picks the first episode from the new position whose saved point is more
                        // than 10 s before its end. Unlike changePodcast there is no reset and
                        // retry, so if none qualifies the immediate next episode stays.
                        for(int i = 0; i < Data.activeShow.getEpisodes().size(); i++){
                            if(i >= Data.activeEpisode.getPosition()){
                                if(Config.isNotNull(Data.activeShow.getEpisodes().get(i).getFile())){
                                    Long episode_seek = (Data.activeShow.getEpisodes().get(i) != null ? settings.getLong("episode_"+Data.activeShow.getEpisodes().get(i).getId(),0) : 0);
                                    if(episode_seek < Data.activeShow.getEpisodes().get(i).getDuration() * 1000 - 10000){
                                        Data.activeEpisode = Data.activeShow.getEpisodes().get(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }else{
                        // A clicked skip clears the target's resume point, so createPlayer starts
                        // it from the beginning.
                        String episode_key = "episode_" + Data.activeEpisode.getId();
                        editor = settings.edit();
                        editor.remove(episode_key);
                        editor.apply();
                        editor.putLong(episode_key, 0);
                        editor.apply();
                    }
                    fs_podcastPlayer.getPodcastPlayerListener().onPlayNextItem();
                }
            }
        }
    }

    /**
     * Requires a network connection and stops at the first episode. Episodes without a file are
     * passed over by recursion; when no earlier episode has a file, the active one stays.
     */
    public void prevEpisode(Boolean isClick){
        if(!NetworkUtil.connectedOrConnecting(getContext())){
            return ;
        }
        if (fs_podcastPlayer != null && fs_podcastPlayer.getPodcastPlayerListener() != null) {
            int prev_index = Data.activeEpisode.getPosition() - 1;
            // Index -1 would be before the first episode, so nothing happens there.
            if(prev_index > -1){
                if(Data.activeShow.getEpisodes().get(prev_index) != null){
                    Config.sendAnalyticsEvent(getContext(), Event.previous, "Show : "+Data.activeShow.getSanitized_title(), Event.playerUI, false);
                    ShowEpisode playing = Data.activeEpisode;
                    Data.activeEpisode = Data.activeShow.getEpisodes().get(prev_index);
                    if(!Config.isNotNull(Data.activeEpisode.getFile())){
                        prevEpisode(isClick);
                        if(!Config.isNotNull(Data.activeEpisode.getFile())) Data.activeEpisode = playing;
                        return ;
                    }
                    // Only a click resets the target to 0; a non-click step keeps its saved point
                    // for createPlayer to resume.
                    if(isClick == true){
                        String episode_key = "episode_" + Data.activeEpisode.getId();
                        editor = settings.edit();
                        editor.remove(episode_key);
                        editor.apply();
                        editor.putLong(episode_key, 0);
                        editor.apply();
                    }
                    fs_podcastPlayer.getPodcastPlayerListener().onPlayPrevItem();
                }
            }
        }
    }

    @OnClick(R.id.btn_share)
    void click_share() {
        if(getNowPlaying() == null) {
            return ;
        }
        String share_body = app_name;
        share_body += (Data.activeEpisode != null ? " - " + Data.activeEpisode.getTitle() : "") + "\n";
        share_body += getNowPlaying() != null ? (getNowPlaying().getTitle() + " - " + getNowPlaying().getSub_title() + "\n") : null;
        share_body = Config.isNotNull(share_body) ? share_body : (Data.activeEpisode != null ? Data.activeEpisode.getTitle() + " - " + Data.activeEpisode.getSub_title() : "");
        String share_image = getNowPlaying() != null ? getShow().getUrl_logo_square() : null;
        share_image = Config.isNotNull(share_image) ? share_image : (Data.activeShow != null ? Data.activeShow.getUrl_logo_square() : null);
        String share_url = Data.activeShow.getUrl();
        MainActivity.Current.share(share_body, share_image, share_url);
    }

    public Boolean getViewIsFullSize(){
        return lyt_full_size.getVisibility() == View.VISIBLE;
    }

    /**
     * Minimizing collapses the episodes sheet as well, so the list is closed when the player is
     * next expanded; expanding touches only the outer sheet.
     */
    public void showMiniSize(Boolean mini_size){
        if(mini_size){
            scBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }else{
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        MainActivity.Current.containerPadding(mini_size);
    }

    //AudioFocus
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.e("AudioFocus","focusChange : "+focusChange);
        if(fs_podcastPlayer != null && fs_podcastPlayer.getPodcastPlayerListener() == null){
            return ;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // here you get the focus back
                Log.i("AudioFocus", "AUDIOFOCUS_GAIN");
                if(!getPressPause()){
                    try{
                        fs_podcastPlayer.getPodcastPlayerListener().onAudioFocusGain();
                    }catch (Exception e){
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                Log.i("AudioFocus", "AUDIOFOCUS_GAIN_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                Log.i("AudioFocus", "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.e("AudioFocus", "AUDIOFOCUS_LOSS");
                try{
                    fs_podcastPlayer.getPodcastPlayerListener().onAudioFocusLoss();
                }catch (Exception e){
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.e("AudioFocus", "AUDIOFOCUS_LOSS_TRANSIENT");
                try{
                    fs_podcastPlayer.getPodcastPlayerListener().onAudioFocusLoss();
                }catch (Exception e){
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.e("AudioFocus", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
        }
    }

    /**
     * Requests lasting focus on the music stream with this fragment as the listener, and returns
     * true only when the request is granted.
     */
    private boolean requestAudioFocus() {
        audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        int requestResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            Log.e("AudioFocus", "AUDIO FOCUS");
            return true;
        }
        else
        {
            Log.e("AudioFocus","FAILED TO GET AUDIO FOCUS");
            return false;
        }
    }

    /**
     * Gives focus back only when there is no player or the user paused, so focus is kept while
     * playback may still resume.
     */
    private void abandonAudioFocus() {
        if(audioManager == null){
            return ;
        }
        if (fs_podcastPlayer == null || getPressPause()) {
            int result = audioManager.abandonAudioFocus(this);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.e("AudioFocus", "ABANDON AUDIO FOCUS");
            } else {
                Log.e("AudioFocus", "FAILED TO ABANDON AUDIO FOCUS");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the images and text when returning to the screen; nowPlayData also updates the
        // stations screen and the notification.
        if (fs_podcastPlayer != null && getNowPlaying()!=null) {
            nowPlayingImage();
            nowPlayingBGImage();
            episodeInfo();
            nowPlayData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops and releases playback while the reference is still held, then clears both the
        // player and the static instance.
        stop();
        player_bundle = null;
        if (fs_podcastPlayer != null) {
            fs_podcastPlayer.release();
        }
        fs_podcastPlayer = null;
        podcastPlayer = null;

        // Runs after fs_podcastPlayer has been set to null, so the release condition holds and
        // focus is abandoned whenever it was requested.
        abandonAudioFocus();
        super.onDestroy();
        System.gc();
    }
}
