/*
 * Shows a full-screen ad from the parsed bundle in AdConfig.interstitialAdBundle. showInterstitial
 * picks the path. A bundle with a VASTAdTagURI but no media type goes back to FS_RadioPlayer, and
 * an audio media type goes to the player's listener. Any other type gets a dialog built by this
 * builder: a VideoView for video, or a MediaPlayer started by start() for the rest. The media
 * listeners, the skip button and the click-through all end in close(), which releases the players
 * and audio focus, dismisses the dialog and reports the end to AdConfig.fsInterstitialAd.
 */
package com.cydarex.player.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.cydarex.player.FS_RadioPlayer;
import com.cydarex.player.R;

/**
 * Acts as its own dialog builder and as the listener for audio focus, playback events and banner
 * callbacks, so one instance holds all the state of a single ad from showInterstitial() to
 * close().
 */
public class FS_InterstitialView extends AlertDialog.Builder implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, FS_BannerView.BannerListener {
    /**
     * Copied from the ad bundle by showInterstitial(); getString's null default leaves a field
     * null when the parsed XML lacked that element.
     */
    private String videoSkipOffset, mediaFile, mediaType, videoTrackingStart, videoTrackingComplete, videoTrackingSkip, vastAdTagURI, videoClickThroughURL;
    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private VideoView videoView;
    private FrameLayout videoFrameLayout;
    private FS_BannerView bannerView;
    /**
     * Companion bundle from the parser. When present, its clickThrough replaces the linear one,
     * and its tracking and impression lists stand in when no video tracking URL applies.
     */
    private Bundle companionAds;
    private AlertDialog alertDialog;
    /**
     * First set to fill the frame for the VideoView, then replaced by the skip timer with
     * right-aligned params for the button; the VideoView keeps the object it was added with.
     */
    private FrameLayout.LayoutParams frameLayoutParams;
    private TextView skipText = null;

    public FS_InterstitialView(Context context) {
        super(context);
        // Starts empty rather than null; hasURL rejects it just as it rejects null.
        videoClickThroughURL = "";
    }

    public FS_InterstitialView(Context context, int theme) {
        super(context, theme);
        videoClickThroughURL = "";
    }

    /**
     * Focus changes are ignored, so losing focus to another app neither pauses nor ends the ad.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    public void showInterstitial() {
        // The back key cannot cancel the dialog, so the ad ends through close().
        setCancelable(false);
        // With no parsed bundle nothing is shown and no dialog is created.
        if (AdConfig.interstitialAdBundle != null) {
            frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            vastAdTagURI = AdConfig.interstitialAdBundle.getString("vastAdTagURI", null);
            mediaType = AdConfig.interstitialAdBundle.getString("mediaType", null);
            mediaFile = AdConfig.interstitialAdBundle.getString("mediaFile", null);
            videoSkipOffset = AdConfig.interstitialAdBundle.getString("videoSkipOffset", null);
            videoTrackingSkip = AdConfig.interstitialAdBundle.getString("videoTrackingSkip", null);
            videoTrackingComplete = AdConfig.interstitialAdBundle.getString("videoTrackingComplete", null);
            videoTrackingStart = AdConfig.interstitialAdBundle.getString("videoTrackingStart", null);
            companionAds = AdConfig.interstitialAdBundle.getBundle("companionAds");
            // An ad with a tag URI but no media type is not played here; the player's own
            // interstitial flag is cleared and the URI is passed to setCustomInterstitial.
            if (vastAdTagURI != null && mediaType == null) {
                FS_RadioPlayer.getInstance.showInterstitial = false;
                FS_RadioPlayer.getInstance.setCustomInterstitial(vastAdTagURI);
            } else if (mediaType != null) {
                // Audio ads build no dialog. The trimmed file URL and the impression list go to
                // the player's listener, and nothing happens when the URL fails hasURL or no
                // player or listener exists.
                if (mediaType.startsWith("audio")) {
                    if (hasURL(mediaFile.trim())) {
                        if (FS_RadioPlayer.getInstance != null && FS_RadioPlayer.getInstance.getRadioPlayerListener() != null) {
                            FS_RadioPlayer.getInstance.getRadioPlayerListener().startAudioAd(mediaFile.trim(), AdConfig.interstitialAdBundle.getStringArrayList("impression"));
                        }
                    }
                } else {
                    // Every non-audio ad gets this grey "advertisement" title bar, including types
                    // that are not video.
                    TextView textView = new TextView(getContext());
                    textView.setText(getContext().getResources().getString(R.string.advertisement));
                    textView.setBackgroundColor(Color.DKGRAY);
                    textView.setPadding(20, 20, 20, 20);
                    textView.setGravity(Gravity.LEFT | Gravity.CENTER);
                    textView.setTextColor(Color.WHITE);
                    textView.setTextSize(20);
                    setCustomTitle(textView);
                    // Only video types get a view. Other types leave the dialog with just its
                    // title, and start() plays their file through a MediaPlayer.
                    if (mediaType.startsWith("video")) {
                        videoView = new VideoView(getContext());
                        videoView.setOnCompletionListener(this);
                        videoView.setOnErrorListener(this);
                        videoView.setOnPreparedListener(this);
                        videoFrameLayout = new FrameLayout(getContext());
                        videoFrameLayout.addView(videoView, frameLayoutParams);
                        setView(videoFrameLayout);
                        // A companion's click-through wins over the linear one. When a companion
                        // exists but has none, videoClickThroughURL ends up null and no touch
                        // handler is set.
                        if (companionAds != null) {
                            videoClickThroughURL = companionAds.getString("clickThrough", null);
                        } else if (mediaType.startsWith("video")) {
                            videoClickThroughURL = AdConfig.interstitialAdBundle.getString("clickThrough", null);
                        }
                        if (videoClickThroughURL != null) {
                            videoClickThroughURL = videoClickThroughURL.substring(Math.max(0, videoClickThroughURL.indexOf("http")));
                            if (hasURL(videoClickThroughURL)) {
                                videoView.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View view, MotionEvent motionEvent) {
                                        // The first touch ends the ad before the browser opens, so
                                        // playback and audio focus are released first. Returning
                                        // false leaves the event to the VideoView as usual.
                                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                            close();
                                            if (hasURL(videoClickThroughURL)) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoClickThroughURL));
                                                getContext().startActivity(intent);
                                            }
                                        }
                                        return false;
                                    }
                                });
                            }
                        }
                    }
                    // The dialog is shown before start(), so close() can end it when the media
                    // file is no URL or cannot be played.
                    alertDialog = create();
                    alertDialog.show();
                    if (hasURL(mediaFile.trim())) {
                        start();
                    } else {
                        close();
                    }
                }
            }
        }
    }

    /**
     * Takes transient focus on the music stream, then either loads the VideoView or prepares a
     * MediaPlayer. Playback begins in onPrepared. Any exception is logged, and one from the
     * MediaPlayer ends the ad through close().
     */
    private void start() {
        try {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // A transient gain asks other players to give way only briefly; close() abandons the
            // focus again.
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (videoView != null) {
                videoView.setKeepScreenOn(true);
                // VideoView loads the URI on its own and onPrepared starts it. The skip countdown
                // begins here, at load time, not when playback begins.
                videoView.setVideoURI(Uri.parse(mediaFile.trim()));
                videoView.requestFocus();
                setSkipView(videoFrameLayout);
            } else if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setDataSource(mediaFile.trim());
                mediaPlayer.prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A MediaPlayer that cannot be prepared ends the ad; a skip offset that cannot be read
            // only leaves the skip button out.
            if (mediaPlayer != null) {
                close();
            }
        }
    }

    private void setSkipView(FrameLayout frameLayout) {
        // A missing offset, or one that is "0" after trimming, means the ad is not skippable and
        // no button is made.
        if (videoSkipOffset != null && !videoSkipOffset.trim().equals("0")) {
            skipText = new TextView(getContext());
            skipText.setText(getContext().getResources().getString(R.string.skip_ad));
            skipText.setTextColor(Color.WHITE);
            skipText.setBackgroundColor(Color.BLACK);
            skipText.setPadding(40, 20, 40, 20);
            skipText.setTextSize(18);
            skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The skip URL is reported only when it passes hasURL; the ad closes either
                    // way.
                    if (hasURL(videoTrackingSkip)) {
                        new Tracker(getContext(), videoTrackingSkip.trim(), null);
                    }
                    close();
                }
            });
            // Built now, but kept hidden and out of the layout until the timer ends.
            skipText.setVisibility(View.GONE);
            // the ':'-separated parts of the skip offset are hours, minutes and seconds
            String[] offsetParts = videoSkipOffset.split(":");
            if (offsetParts != null && offsetParts.length > 0) {
                long skipOffset = 0;
                // Each step multiplies the running total by 60 and adds the part in milliseconds,
                // so the hours and minutes are scaled up. A part that is not a number throws out
                // of this method into start()'s catch.
                for (String part : offsetParts) {
                    skipOffset = skipOffset * 60 + (long) (Double.parseDouble(part.trim()) * 1000);
                }
                // "00:00:05" becomes a 5000 ms timer and "00:01:30.5" a 90500 ms one. An offset of
                // "00:00:00" gives no button.
                if (skipOffset > 0) {
                    // Ticks are ignored; only onFinish acts, once the full offset has elapsed.
                    new CountDownTimer(skipOffset, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            cancel();
                            // Added to the frame only now, on top of the VideoView, since later
                            // children of a FrameLayout are drawn above earlier ones.
                            frameLayout.addView(skipText);
                            // right edge, vertically centred
                            frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            frameLayoutParams.setMargins(0, 30, 0, 0);
                            skipText.setLayoutParams(frameLayoutParams);
                            skipText.setVisibility(View.VISIBLE);
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Each resource is released and its field nulled, so a second call, such as onError followed
     * by a touch, does nothing twice. closeAd() runs only together with a dismissal, so it is
     * reported once per shown dialog.
     */
    public void close() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
            audioManager = null;
        }
        if (bannerView != null) {
            bannerView.release();
            bannerView = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setOnClickListener(null);
            videoView.setOnCompletionListener(null);
            videoView.setOnErrorListener(null);
            videoView.setOnPreparedListener(null);
            videoView = null;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            AdConfig.fsInterstitialAd.closeAd();
        }
    }

    /**
     * Builds a banner from the same ad bundle, registers this class for its callbacks and makes it
     * the dialog's content. close() later releases it.
     */
    private void setBannerView() {
        bannerView = new FS_BannerView(getContext());
        bannerView.setListener(this);
        bannerView.setView(AdConfig.interstitialAdBundle);
        bannerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (bannerView != null) {
            setView(bannerView);
        }

    }

    @Override
    public void onBannerLoaded(FS_BannerView view) {
    }

    @Override
    public void onBannerError(FS_BannerView view, int errorCode) {
        // Dropping the reference keeps close() from releasing a banner that already failed or
        // cleared itself.
        bannerView = null;
    }

    @Override
    public void onBannerCleared(FS_BannerView view) {
        bannerView = null;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The video's own complete URL is preferred, and the companion tracking list is sent only
        // when that URL is missing or fails hasURL. Types other than audio and video send nothing
        // before closing.
        if (mediaType.startsWith("video")) {
            if (videoTrackingComplete != null && hasURL(videoTrackingComplete.trim())) {
                new Tracker(getContext(), videoTrackingComplete.trim(), null);
            } else if (companionAds != null) {
                new Tracker(getContext(), null, companionAds.getStringArrayList("tracking"));
            }
        } else if (mediaType.startsWith("audio")) {
            if (companionAds != null) {
                new Tracker(getContext(), null, companionAds.getStringArrayList("tracking"));
            }
        }
        close();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, and the ad ends without completion tracking.
        close();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            // For a VideoView, mp is the view's internal player and the mediaPlayer field is null,
            // so this comparison picks which object to start.
            if (mediaPlayer == mp) {
                mediaPlayer.start();
            } else if (videoView != null) {
                videoView.start();
            }
            if (mediaType != null) {
                if (mediaType.startsWith("video")) {
                    // Start tracking mirrors onCompletion: the video's start URL first, otherwise
                    // the companion impression list.
                    if (videoTrackingStart != null && hasURL(videoTrackingStart.trim())) {
                        new Tracker(getContext(), videoTrackingStart.trim(), null);
                    } else if (companionAds != null) {
                        new Tracker(getContext(), null, companionAds.getStringArrayList("impression"));
                    }
                } else if (mediaType.startsWith("audio")) {
                    if (companionAds != null) {
                        new Tracker(getContext(), null, companionAds.getStringArrayList("impression"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }

    private boolean hasURL(String url) {
        return url != null && url.length() > 6 && url.substring(0, 4).equalsIgnoreCase("http") && url.contains("://");
    }

}
