/*
 * Builds and shows a full-screen car-mode ad dialog as soon as it is constructed, reading the ad
 * from the radio player's car-mode Bundle. When the ad is active and has an image or audio flag,
 * it adds an HTML image view, an optional logo and a delayed skip button to a FrameLayout, shows
 * the dialog, and then streams the audio, with this class receiving the focus and MediaPlayer
 * callbacks. close() is the single exit: it releases audio focus and the player, dismisses the
 * dialog and tells the radio player listener `onCloseCarModeAd`. close() runs on skip, audio
 * completion, playback errors and start failures, and straight away when there is no displayable
 * ad.
 */
package com.cydarex.player.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.cydarex.player.Config;
import com.cydarex.player.FS_RadioPlayer;
import com.cydarex.player.R;
import com.cydarex.player.custom.CustomWebView;
import com.cydarex.player.process.BaseTask;
import com.cydarex.player.process.TaskRunner;

import java.net.URL;

public class FS_InterstitialCarModeView extends AlertDialog.Builder implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private String thirdPartyCallbackURL;
    private String impressionCallbackURL;
    private String audioURL;
    private String imageURL;
    private String imageClickURL;
    private String logoURL;
    /**
     * Whole seconds kept as text; null, blank or "0" means no skip button.
     */
    private String skipSeconds;
    private FrameLayout frameLayout;
    private FrameLayout.LayoutParams frameLayoutParams;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private AlertDialog alertDialog;
    private CustomWebView imageView;
    private TextView skipText = null;
    private ImageView logo;
    /**
     * These Bundle flags count as set only when equal to 1; the default is 0.
     */
    private int hasImage = 0;
    private int hasAudio = 0;
    private int hasLogo = 0;
    private int isActive = 0;

    /**
     * Both constructors show the dialog, or close at once, before returning.
     */
    public FS_InterstitialCarModeView(Context context) {
        super(context);
        showInterstitial();
    }

    public FS_InterstitialCarModeView(Context context, int theme) {
        super(context, theme);
        showInterstitial();
    }

    public void showInterstitial() {
        this.setCancelable(false);
        // With no radio player or no car-mode Bundle, close() still runs so a waiting listener
        // hears that the ad ended.
        if (FS_RadioPlayer.getInstance != null && FS_RadioPlayer.getInstance.getcarModeAd() != null) {
            Bundle bundle = FS_RadioPlayer.getInstance.getcarModeAd();
            thirdPartyCallbackURL = bundle.getString("thirdPartyCallbackURL", null);
            impressionCallbackURL = bundle.getString("impressionCallbackURL", null);
            audioURL = bundle.getString("audioURL", null);
            imageURL = bundle.getString("imageURL", null);
            imageClickURL = bundle.getString("imageClickURL", null);
            logoURL = bundle.getString("logoURL", null);
            skipSeconds = bundle.getString("skipSeconds", null);
            hasImage = bundle.getInt("hasImage", 0);
            hasAudio = bundle.getInt("hasAudio", 0);
            hasLogo = bundle.getInt("hasLogo", 0);
            isActive = bundle.getInt("isActive", 0);
            frameLayout = new FrameLayout(getContext());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            // For example, isActive=1, hasImage=0, hasAudio=1 shows a dialog holding at most the
            // logo and closes when the audio ends. A flag that is set but has a URL failing hasURL
            // adds nothing, yet the dialog is still shown.
            if (isActive == 1 && (hasImage == 1 || hasAudio == 1)) {
                if (hasImage == 1 && hasURL(imageURL)) {
                    setImageView();
                }
                if (hasLogo == 1 && hasURL(logoURL)) {
                    setLogoImageView();
                }
                // The frame must be set before create(), since the dialog takes its content from
                // the builder at that point.
                this.setView(frameLayout);
                alertDialog = create();
                alertDialog.show();
                // Started once the dialog shows, so close() can end it when the audio fails.
                if (hasAudio == 1 && hasURL(audioURL)) {
                    start();
                }
            } else {
                close();
            }
        } else {
            close();
        }
    }

    private void start() {
        try {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // Transient focus is requested for the length of the ad and given back in close().
            audioManager.requestAudioFocus(FS_InterstitialCarModeView.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            // The guard stops a second start() on this instance from creating another player.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnCompletionListener(FS_InterstitialCarModeView.this);
                mediaPlayer.setOnErrorListener(FS_InterstitialCarModeView.this);
                mediaPlayer.setOnPreparedListener(FS_InterstitialCarModeView.this);
                mediaPlayer.setDataSource(audioURL.trim());
                // Prepared in the background; onPrepared starts it and onError closes the ad.
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }

    /**
     * Called only from setImageView, so an audio-only ad never gets a skip button.
     */
    private void setSkipView(FrameLayout frameLayout) {
        if (skipSeconds != null && !skipSeconds.trim().equals("") && !skipSeconds.trim().equals("0")) {
            skipText = new TextView(getContext());
            skipText.setText(getContext().getResources().getString(R.string.skip_ad));
            skipText.setTextColor(Color.WHITE);
            skipText.setBackgroundColor(Color.BLACK);
            skipText.setPadding(40, 20, 40, 20);
            skipText.setTextSize(18);
            skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
            skipText.setVisibility(View.GONE);
            if (skipSeconds != null && !skipSeconds.trim().equals("") && !skipSeconds.trim().equals("0")) {
                // For example, "5" gives a 5000 ms timer that ticks each second without doing
                // anything. After 5 s the button appears at the right edge, centred vertically.
                // Text that is not a number throws here, and the catch in setImageView absorbs it.
                new CountDownTimer(Integer.parseInt(skipSeconds.trim()) * 1000, 1000) {

                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        cancel();
                        // The button joins the frame only when the countdown ends; the
                        // `frameLayoutParams` field is replaced with its layout from then on.
                        frameLayout.addView(skipText);
                        frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        frameLayoutParams.setMargins(0, 50, 0, 0);
                        skipText.setLayoutParams(frameLayoutParams);
                        skipText.setVisibility(View.VISIBLE);
                    }

                }.start();
            }
        }
    }

    /**
     * Repeated calls are harmless for resources, because each one is nulled after release. The
     * `onCloseCarModeAd` callback, however, fires on every call, for example once on completion
     * and again on skip.
     */
    public void close() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(FS_InterstitialCarModeView.this);
            audioManager = null;
        }
        imageView = null;
        logo = null;

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // alertDialog is still null when close() runs from the early branches of showInterstitial,
        // hence the null check.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (FS_RadioPlayer.getInstance != null) {
            FS_RadioPlayer.getInstance.getRadioPlayerListener().onCloseCarModeAd();
        }
    }

    /**
     * The image is wrapped in a small HTML page so the WebView scales it to at most the screen
     * width; imageURL is inserted into the src attribute unchanged.
     */
    private void setImageView() {
        imageView = new CustomWebView(getContext());
        try {
            if (Config.isNotNull(imageURL)) {
                String mimeType = "text/html";
                String encoding = "UTF-8";
                String data = "<!DOCTYPE html><html> <head> <meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"target-densitydpi=high-dpi\" /> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <link rel=\"stylesheet\" media=\"screen and (-webkit-device-pixel-ratio:1.5)\" href=\"hdpi.css\" /><style>img{display: inline; height: auto; max-width: 100%;}</style></head> <body style=\"margin:0 0 0 0; padding:0 0 0 0;\"><img src='" + imageURL + "'/></body> </html> ";
                imageView.loadDataWithBaseURL(null, data, mimeType, encoding, null);
                // This listener is replaced below when the local hasURL accepts imageClickURL, so
                // it stays in effect only when Config.hasURL accepts the link and the local check
                // does not. Both return false, which lets the WebView still receive the touch.
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (Config.hasURL(imageClickURL)) {
                                Intent adIntent = new Intent(Intent.ACTION_VIEW);
                                adIntent.setData(Uri.parse(imageClickURL.trim()));
                                getContext().startActivity(adIntent);
                            }
                        }
                        return false;
                    }
                });
                imageView.setDrawingCacheEnabled(false);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                imageView.setLayoutParams(params);
                frameLayout.addView(imageView);
                if (hasURL(imageClickURL)) {
                    imageView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                Intent adIntent = new Intent(Intent.ACTION_VIEW);
                                adIntent.setData(Uri.parse(imageClickURL.trim()));
                                getContext().startActivity(adIntent);
                            }
                            return false;
                        }
                    });
                }
                // The skip countdown starts here, before the dialog is shown.
                setSkipView(frameLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The logo view is added at once and gets its bitmap only when the background fetch finishes;
     * a null decode result leaves it blank.
     */
    private void setLogoImageView() {
        logo = new ImageView(getContext());
        try {
            if (Config.isNotNull(logoURL)) {
                final ImageView logoView = logo;
                // Fetched off the main thread, which may not use the network.
                new TaskRunner().executeAsync(new BaseTask() {
                    @Override
                    public Object call() throws Exception {
                        // decodeStream returns null rather than throwing when the data is not an
                        // image.
                        return BitmapFactory.decodeStream(new URL(logoURL).openConnection().getInputStream());
                    }

                    @Override
                    public void onPostExecute(Object bitmap) {
                        logoView.setImageBitmap((Bitmap) bitmap);
                    }
                });
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                params.setMargins(0, 20, 0, 0);
                logo.setLayoutParams(params);
                frameLayout.addView(logo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Focus changes are received but do not change playback.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }


    /**
     * The whole ad, including any image, ends when the audio finishes.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        close();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion as well.
        close();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            // A prepare callback for a player that close() has already released and nulled does
            // not match, so nothing is started.
            if (mediaPlayer == mp) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }

    private boolean hasURL(String url) {
        if (url == null || url.length() <= 6) {
            return false;
        }
        if (!url.substring(0, 4).equalsIgnoreCase("http") || !url.contains("://")) {
            return false;
        }
        return true;
    }
}
