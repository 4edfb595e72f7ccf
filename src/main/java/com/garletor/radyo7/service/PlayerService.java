/*
 * Runs the playback notification and media session for whichever player, station or podcast,
 * PlayerConfig.active_player marks active. Intents carrying an ACTION_ string reach
 * onStartCommand, which rebuilds the session and sends play, pause, previous and next through the
 * media controller to the inner session callback. The callback drives the player fragment, then
 * calls buildNotification with the matching middle button. setBuilder reads title, subtitle and
 * artwork from the shared Data state, builds the notification, and ends in postWithArtwork, either
 * at once or after Glide loads the image. Config.playerService holds the reference that instance()
 * fills lazily and onDestroy clears.
 */
package com.garletor.radyo7.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garletor.radyo7.R;
import com.garletor.radyo7.fragment.PodcastPlayerFragment;
import com.garletor.radyo7.fragment.StationPlayerFragment;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Data;
import com.garletor.radyo7.util.Event;
import com.garletor.radyo7.util.PlayerConfig;

import java.util.List;

public class PlayerService extends Service {
    /**
     * These action strings are set on intents aimed at this service, both by generateAction for
     * the notification buttons and by other code. onStartCommand matches them ignoring case.
     */
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_BUFFER = "action_buffer";

    public static final String ACTION_NEXT = "action_next";

    /**
     * Evaluates to FLAG_IMMUTABLE only above Android R (API 31 and up) and to 0 below that. It is
     * used for the media-button broadcast intent.
     */
    public static final int PENDING_INTENT_FLAG_IMMUTABLE = Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : 0;

    /**
     * imageURL, title and subtitle are reset to empty at the start of each setBuilder run. They
     * are then refilled from Data, and postWithArtwork reads them into the session metadata.
     */
    private String imageURL = "";
    private String title = "";
    private String subtitle = "";

    /**
     * Replaced on every setBuilder run. The Glide callback and postWithArtwork read whichever
     * builder the field holds when they run.
     */
    private NotificationCompat.Builder builder;
    /**
     * The middle notification button, passed into buildNotification. The previous and next buttons
     * are generated fresh on each build.
     */
    private NotificationCompat.Action playPauseAction;
    public MediaSessionCompat mediaSessionCompat;
    public MediaControllerCompat mediaController;
    /**
     * The media-button intent and its broadcast PendingIntent are created once, only while both
     * fields are null. They are then reused by every session that initMediaSessions creates.
     */
    private Intent mbrIntent;
    private PendingIntent mbrPendingIntent;

    /**
     * Content intent for tapping the notification. Distinct from deleteIntent.
     */
    private PendingIntent contentIntent;

    private String action;

    private androidx.media.app.NotificationCompat.MediaStyle style;

    /**
     * Recreated on each buildNotification call. It targets this service with no action, so
     * dismissing the notification starts onStartCommand down its null-action path.
     */
    private PendingIntent deleteIntent;

    /**
     * A single builder is reused across items. Each postWithArtwork call overwrites all five keys
     * it sets, including setting the artwork to null when there is none.
     */
    private MediaMetadataCompat.Builder mediaMetadataCompat = new MediaMetadataCompat.Builder();
    /**
     * Rebuilt in initMediaSessions from the active fragment's playing flag and position. The
     * ACTION_BUFFER branch reads it right after that rebuild.
     */
    private PlaybackStateCompat playbackStateCompat;

    /**
     * Returns the object held in Config.playerService and constructs one only when that field is
     * null. onDestroy resets the field, so the next call creates a new object.
     */
    public static PlayerService instance() {
        if (Config.playerService == null) {
            Config.playerService = new PlayerService();
        }
        return Config.playerService;
    }

    /**
     * Returning null means clients cannot bind. Control arrives only through start intents and the
     * media session.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The session is released and recreated on every start command. This refreshes its
        // playback state from the player fragment before handleIntent and the transport controls
        // use it.
        initMediaSessions();
        // For an ACTION_MEDIA_BUTTON intent, this passes the key event to the session, which ends
        // in mediaSessionCallback. Other intents pass through unchanged to the action checks
        // below.
        MediaButtonReceiver.handleIntent(mediaSessionCompat, intent);
        // Each matched action goes controller, then session, then mediaSessionCallback. That
        // callback performs the player change and rebuilds the notification.
        if (intent != null && intent.getAction() != null) {
            action = intent.getAction();
            if (action.equalsIgnoreCase(ACTION_PLAY)) {
                mediaController.getTransportControls().play();
            } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
                mediaController.getTransportControls().pause();
            } else if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {
                mediaController.getTransportControls().skipToPrevious();
            } else if (action.equalsIgnoreCase(ACTION_NEXT)) {
                mediaController.getTransportControls().skipToNext();
            } else if (action.equalsIgnoreCase(ACTION_BUFFER)) {
                // a player's state change: the middle button follows the state read above
                buildNotification(playbackStateCompat.getState() == PlaybackStateCompat.STATE_PLAYING
                        ? generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE)
                        : generateAction(android.R.drawable.ic_media_play, "Play", ACTION_PLAY));
            }
            // START_STICKY is returned whenever an action string is present, including unknown
            // ones. Only action-less intents, such as the delete intent, fall through to the
            // default result.
            return START_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null when the action string fails Config.isNotNull. Otherwise it returns a button
     * whose PendingIntent restarts this service with that action, which onStartCommand then
     * routes.
     */
    public NotificationCompat.Action generateAction(int icon, String title, String intentAction) {
        if (Config.isNotNull(intentAction)) {
            Intent intent = new Intent(getApplicationContext(), PlayerService.class);
            intent.setAction(intentAction);
            // Every button uses request code 1. The PendingIntents still stay distinct because
            // their intents differ by action. Below API 31, FLAG_UPDATE_CURRENT refreshes an
            // existing one.
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
        } else {
            return null;
        }
    }

    /**
     * This is the one entry point for refreshing the notification. Callers pass the play or pause
     * button that fits the state they just set.
     */
    public void buildNotification(NotificationCompat.Action action) {
        playPauseAction = action;
        // A session must exist before the style can take its token. Otherwise getSessionToken
        // would be called on null.
        if (mediaSessionCompat == null) {
            initMediaSessions();
        }
        style = new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(mediaSessionCompat.getSessionToken());
        Intent intent = new Intent(getApplicationContext(), PlayerService.class);
        deleteIntent = PendingIntent.getService(getApplicationContext(), 1, intent,
                Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : 0);
        setBuilder();
    }

    /**
     * Picks the text and artwork, builds the notification, and posts it. Posting happens at once,
     * or from the Glide callback when there is an image URL.
     */
    private void setBuilder() {
        builder = null;
        imageURL = "";
        title = "";
        subtitle = "";
        // When active_player matches neither player type, or the matching fragment is absent, all
        // three fields stay empty.
        if (PlayerConfig.active_player == PlayerConfig.PLAYER_STATION) {
            if (StationPlayerFragment.getInstance() != null) {
                // Station fallbacks run in order: the now-playing field, then the station's own
                // field, then empty. For example, with now_playing null and logo set, the image is
                // the logo and the title is the station title.
                if (Data.activeStation != null && Data.activeStation.getNow_playing() != null && Config.isNotNull(Data.activeStation.getNow_playing().getUrlBackground())) {
                    imageURL = Data.activeStation.getNow_playing().getUrlBackground();
                } else if (Data.activeStation != null && Config.isNotNull(Data.activeStation.getLogo())) {
                    imageURL = Data.activeStation.getLogo();
                }

                if (Data.activeStation != null && Data.activeStation.getNow_playing() != null && Config.isNotNull(Data.activeStation.getNow_playing().getTitle())) {
                    title = Data.activeStation.getNow_playing().getTitle();
                } else if (Data.activeStation != null && Config.isNotNull(Data.activeStation.getTitle())) {
                    title = Data.activeStation.getTitle();
                } else {
                    title = "";
                }

                if (Data.activeStation != null && Data.activeStation.getNow_playing() != null && Config.isNotNull(Data.activeStation.getNow_playing().getSubtitle())) {
                    subtitle = Data.activeStation.getNow_playing().getSubtitle();
                } else if (Data.activeStation != null && Config.isNotNull(Data.activeStation.getDescription())) {
                    subtitle = Data.activeStation.getDescription();
                } else {
                    subtitle = "";
                }

            } else {
                imageURL = "";
                title = "";
                subtitle = "";
            }

        } else if (PlayerConfig.active_player == PlayerConfig.PLAYER_PODCAST) {
            if (PodcastPlayerFragment.getInstance() != null) {
                // For podcasts, artwork comes only from the show's square logo, and only while an
                // episode is also active. Otherwise imageURL stays empty and no image is loaded.
                if (Data.activeEpisode != null && Data.activeShow != null && Config.isNotNull(Data.activeShow.getUrl_logo_square())) {
                    imageURL = Data.activeShow.getUrl_logo_square();
                }

                // The title and subtitle prefer the episode, then fall back to the show, then to
                // empty.
                if (Data.activeEpisode != null && Config.isNotNull(Data.activeEpisode.getTitle())) {
                    title = Data.activeEpisode.getTitle();
                } else if (Data.activeShow != null && Config.isNotNull(Data.activeShow.getTitle())) {
                    title = Data.activeShow.getTitle();
                } else {
                    title = "";
                }

                if (Data.activeEpisode != null && Config.isNotNull(Data.activeEpisode.getSub_title())) {
                    subtitle = Data.activeEpisode.getSub_title();
                } else if (Data.activeShow != null && Config.isNotNull(Data.activeShow.getDescription())) {
                    subtitle = Data.activeShow.getDescription();
                } else {
                    subtitle = "";
                }
            } else {
                imageURL = "";
                title = "";
                subtitle = "";
            }
        }

        // Computed only while null, so the first successful lookup is kept for the life of this
        // object.
        if (contentIntent == null) {
            final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // The base activity of the top task is relaunched with MAIN and LAUNCHER. Tapping the
            // notification then brings that task forward. If no task is returned, contentIntent
            // stays null and a later build tries again.
            List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(1);
            if (taskList.size() > 0) {
                ComponentName componentInfo = taskList.get(0).baseActivity;
                Intent intent = new Intent();
                intent.setComponent(componentInfo);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                contentIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent, Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
            }
        }

        // Notification channels exist from Android O. Older versions use the builder without a
        // channel ID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this);
        } else {
            CharSequence name = getResources().getString(R.string.app_name);
            String description = getResources().getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            // The channel is registered on every build with the same Config.channelID. Registering
            // an existing ID does not create a second channel.
            NotificationChannel mChannel = new NotificationChannel(Config.channelID, name, importance);
            mChannel.setDescription(description);
            mChannel.setShowBadge(false);
            mChannel.setVibrationPattern(new long[]{0L});
            mChannel.enableVibration(true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder(this, Config.channelID);
        }

        try {
            // Indices 0, 1 and 2 refer to the three addAction calls below, in order: previous,
            // play/pause and next.
            style.setShowActionsInCompactView(0, 1, 2);
            style.setBuilder(builder);
            builder.setSmallIcon(R.drawable.now_playing_btn_icon)
                    .setContentTitle(title)
                    .setContentText(subtitle)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(deleteIntent)
                    .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setOngoing(true)
                    .setShowWhen(false)
                    .setSound(null)
                    .setVibrate(null)
                    .addAction(generateAction(android.R.drawable.ic_media_previous, "Previous", ACTION_PREVIOUS))
                    .addAction(playPauseAction)
                    .addAction(generateAction(android.R.drawable.ic_media_next, "Next", ACTION_NEXT))
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.now_playing_btn_icon))
                    .setStyle(style).setAutoCancel(true);
            // With an image URL, the metadata and the foreground notification are set from the
            // Glide callback once the bitmap arrives, or without artwork if it fails to load.
            // Without one, they are set immediately without artwork.
            if (Config.hasURL(imageURL)) {
                // Glide loads the bitmap with this service's lifecycle. One of the two callbacks
                // below finishes the post.
                Glide.with(this)
                        .asBitmap()
                        .load(imageURL)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // This replaces the resource icon that was set as the large icon
                                // earlier.
                                builder.setLargeIcon(resource);
                                postWithArtwork(resource);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // A failed load still posts the notification, with the resource
                                // icon and no session artwork.
                                postWithArtwork(null);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }

                        });
            } else {
                postWithArtwork(null);
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the metadata and the foreground notification. A null artwork clears the artwork of an
     * earlier item.
     */
    private void postWithArtwork(Bitmap artwork) {
        // The media ID comes from the first one present: station ID, then episode ID, then 0.
        mediaMetadataCompat.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(Data.activeStation != null ? Data.activeStation.getId() : Data.activeEpisode != null ? Data.activeEpisode.getId() : 0))
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, artwork)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subtitle)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        mediaSessionCompat.setMetadata(mediaMetadataCompat.build());
        // Dropping foreground without removing the notification, then starting it again with ID 1,
        // replaces the shown notification in place. onStop cancels that same ID 1.
        stopForeground(false);
        startForeground(1, builder.build());
    }

    /**
     * Builds a fresh session bound to the shared media-button PendingIntent. It creates a
     * controller for it, seeds the playback state from the active fragment, and attaches
     * mediaSessionCallback so transport calls reach this service.
     */
    private void initMediaSessions() {
        // An earlier session is cleared, deactivated and released before being replaced. This
        // keeps a single session per service object.
        if (mediaSessionCompat != null) {
            mediaSessionCompat.setMetadata(null);
            mediaSessionCompat.setActive(false);
            mediaSessionCompat.release();

            mediaSessionCompat = null;
        }

        if (mbrIntent == null && mbrPendingIntent == null) {

            mbrIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);

            mbrPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, mbrIntent,
                    PENDING_INTENT_FLAG_IMMUTABLE);
        }
        // The media-button PendingIntent is passed as the media-button receiver argument of the
        // session.
        mediaSessionCompat = new MediaSessionCompat(getApplicationContext(), "radyohome", null, mbrPendingIntent);
        mediaSessionCompat.setActive(true);
        mediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);

        // If the controller cannot be created, the error is only printed. mediaController then
        // keeps its earlier value, or stays null.
        try {
            mediaController = new MediaControllerCompat(getApplicationContext(), mediaSessionCompat.getSessionToken());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The state is PAUSED unless the fragment and its player both exist and report playing.
        // The position is the player's current position, or 0 when either is missing, and the
        // speed is 1.
        if (PlayerConfig.active_player == PlayerConfig.PLAYER_STATION) {
            playbackStateCompat = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                    .setState(StationPlayerFragment.getInstance() == null || StationPlayerFragment.getInstance().fs_radioPlayer == null || !StationPlayerFragment.getInstance().fs_radioPlayer.getPlaying() ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_PLAYING, StationPlayerFragment.getInstance() != null && StationPlayerFragment.getInstance().fs_radioPlayer != null ? StationPlayerFragment.getInstance().fs_radioPlayer.getCurrentPosition() : 0L, 1F).build();
        } else if (PlayerConfig.active_player == PlayerConfig.PLAYER_PODCAST) {
            playbackStateCompat = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                    .setState(PodcastPlayerFragment.getInstance() == null || PodcastPlayerFragment.getInstance().fs_podcastPlayer == null || !PodcastPlayerFragment.getInstance().fs_podcastPlayer.getPlaying() ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_PLAYING, PodcastPlayerFragment.getInstance() != null && PodcastPlayerFragment.getInstance().fs_podcastPlayer != null ? PodcastPlayerFragment.getInstance().fs_podcastPlayer.getCurrentPosition() : 0L, 1F).build();
        }

        mediaSessionCompat.setPlaybackState(playbackStateCompat);
        // Commands from mediaController's transport controls and from media buttons reach this
        // callback.
        mediaSessionCompat.setCallback(new mediaSessionCallback());
        mediaSessionCompat.setActive(true);
    }

    /**
     * Deactivates and releases the session without clearing the field.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (mediaSessionCompat != null) {
            mediaSessionCompat.setActive(false);
            mediaSessionCompat.release();
        }
        return super.onUnbind(intent);
    }

    /**
     * Releases the session and clears both references, so instance() and initMediaSessions start
     * fresh next time.
     */
    @Override
    public void onDestroy() {

        if (mediaSessionCompat != null) {
            mediaSessionCompat.setActive(false);
            mediaSessionCompat.release();
        }
        mediaSessionCompat = null;
        Config.playerService = null;
        super.onDestroy();
    }

    /**
     * Each handler acts on the fragment for the active player type, then rebuilds the
     * notification. The middle button shows the state the handler aimed for.
     */
    private class mediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlay() {
            super.onPlay();
            if (PlayerConfig.active_player == PlayerConfig.PLAYER_STATION) {
                // Play is sent only when the fragment exists and is not already playing. The
                // pause-press flag is cleared first and an analytics event is sent.
                if (StationPlayerFragment.getInstance() != null && !StationPlayerFragment.getInstance().getPlaying()) {
                    StationPlayerFragment.getInstance().setPressPause(false);
                    Config.sendAnalyticsEvent(getApplicationContext(),Event.play,"Station : " + Data.activeStation.getSanitizedTitle(),Event.playerUI,false);
                    StationPlayerFragment.getInstance().play();
                }
            } else if (PlayerConfig.active_player == PlayerConfig.PLAYER_PODCAST) {
                if (PodcastPlayerFragment.getInstance() != null && !PodcastPlayerFragment.getInstance().getPlaying()) {
                    PodcastPlayerFragment.getInstance().setPressPause(false);
                    Config.sendAnalyticsEvent(getApplicationContext(),Event.play,"Show : " + Data.activeShow.getSanitized_title(),Event.playerUI,false);
                    PodcastPlayerFragment.getInstance().play();
                }
            }
            // This runs even when no fragment was told to play, so the button always switches to
            // Pause here.
            buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));
        }

        @Override
        public void onPause() {
            super.onPause();
            if (PlayerConfig.active_player == PlayerConfig.PLAYER_STATION) {
                // Pause is sent only when the fragment is playing, after marking the pause as
                // user-pressed and sending analytics.
                if (StationPlayerFragment.getInstance() != null && StationPlayerFragment.getInstance().getPlaying()) {
                    StationPlayerFragment.getInstance().setPressPause(true);
                    Config.sendAnalyticsEvent(getApplicationContext(),Event.pause,"Station : " + Data.activeStation.getSanitizedTitle(),Event.playerUI,false);
                    StationPlayerFragment.getInstance().pause();
                }
            } else if (PlayerConfig.active_player == PlayerConfig.PLAYER_PODCAST) {
                if (PodcastPlayerFragment.getInstance() != null && PodcastPlayerFragment.getInstance().getPlaying()) {
                    PodcastPlayerFragment.getInstance().setPressPause(true);
                    Config.sendAnalyticsEvent(getApplicationContext(),Event.pause,"Show : " + Data.activeShow.getSanitized_title(),Event.playerUI,false);
                    PodcastPlayerFragment.getInstance().pause();
                }
            }
            // This runs in every case, so the button switches to Play after any pause request.
            buildNotification(generateAction(android.R.drawable.ic_media_play, "Play", ACTION_PLAY));
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            if (PlayerConfig.active_player == PlayerConfig.PLAYER_STATION) {
                // The current item is stopped before moving on, and only when the player object
                // exists. The notification then shows Pause.
                if (StationPlayerFragment.getInstance() != null && StationPlayerFragment.getInstance().fs_radioPlayer != null) {
                    StationPlayerFragment.getInstance().stop();
                    StationPlayerFragment.getInstance().nextStation();
                }
            } else if (PlayerConfig.active_player == PlayerConfig.PLAYER_PODCAST) {
                if (PodcastPlayerFragment.getInstance() != null && PodcastPlayerFragment.getInstance().fs_podcastPlayer != null) {
                    PodcastPlayerFragment.getInstance().stop();
                    PodcastPlayerFragment.getInstance().nextEpisode(true);
                }
            }
            buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            if (PlayerConfig.active_player == PlayerConfig.PLAYER_STATION) {
                // This mirrors onSkipToNext, moving to the previous station or episode instead.
                if (StationPlayerFragment.getInstance() != null && StationPlayerFragment.getInstance().fs_radioPlayer != null) {
                    StationPlayerFragment.getInstance().stop();
                    StationPlayerFragment.getInstance().prevStation();
                }
            } else if (PlayerConfig.active_player == PlayerConfig.PLAYER_PODCAST) {
                if (PodcastPlayerFragment.getInstance() != null && PodcastPlayerFragment.getInstance().fs_podcastPlayer != null) {
                    PodcastPlayerFragment.getInstance().stop();
                    PodcastPlayerFragment.getInstance().prevEpisode(true);
                }
            }
            buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));
        }

        @Override
        public void onStop() {
            super.onStop();
            Log.e("MediaPlayerService", "onStop");
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // ID 1 is the ID that postWithArtwork passes to startForeground, so this removes the
            // playback notification.
            notificationManager.cancel(1);
            // The intent's class comes from instance(), which creates a new object if
            // Config.playerService is null. stopService then stops this service class.
            Intent intent = new Intent(getApplicationContext(), PlayerService.instance().getClass());
            stopService(intent);
        }
    }
}
