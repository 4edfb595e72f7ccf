/*
 * Hosts the home screen. It shows a ViewPager of stations, with a second tab of shows when the
 * fetched app details report podcasts, and a player container holding a station or a podcast
 * player fragment. It registers connectivity, Bluetooth and wired-headset receivers, and sends
 * headset button presses to the station player. It also handles list clicks, sharing and back
 * presses. State is shared through static Config, Data and PlayerConfig fields, and the player and
 * list fragments are reached through their static getInstance. A theme change only recreates the
 * activity; any other destroy tears down receivers, the media session, timer, notifications and
 * service, then kills the process.
 */
package com.garletor.radyo7.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.garletor.radyo7.R;
import com.garletor.radyo7.adapter.MainPagerAdapter;
import com.garletor.radyo7.fragment.PodcastPlayerFragment;
import com.garletor.radyo7.fragment.ShowsFragment;
import com.garletor.radyo7.fragment.StationPlayerFragment;
import com.garletor.radyo7.fragment.StationsFragment;
import com.garletor.radyo7.model.Show;
import com.garletor.radyo7.model.Station;
import com.garletor.radyo7.receiver.BluetoothHeadsetReceiver;
import com.garletor.radyo7.receiver.ConnectionChangeReceiver;
import com.garletor.radyo7.receiver.HeadsetReceiver;
import com.garletor.radyo7.service.PlayerService;
import com.garletor.radyo7.task.AsyncResponse;
import com.garletor.radyo7.task.FetchAppDetailsTask;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Data;
import com.garletor.radyo7.util.Event;
import com.garletor.radyo7.util.ExceptionHandler;
import com.garletor.radyo7.util.PlayerConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements HeadsetReceiver.HeadsetButtonListener {

    /**
     * Most recently created instance, set in onCreate and not cleared in this class.
     */
    public static MainActivity Current;
    private BluetoothHeadsetReceiver bluetoothHeadsetReceiver;
    /**
     * Reassigned each time a player fragment is first added; it is only used inside click_station
     * and click_podcast.
     */
    private static FragmentManager fragmentManager;
    private HeadsetReceiver headsetReceiver;
    private ConnectionChangeReceiver connectionChangeReceiver;
    private MainPagerAdapter mainPagerAdapter;
    private static FragmentTransaction transaction;
    @BindView(R.id.tablayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindString(R.string.menu_radio)
    String str_menu_radio;
    @BindString(R.string.menu_show)
    String str_menu_show;

    @OnClick(R.id.img_settings)
    void click_settings(View view) {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Config.exceptionHandler)
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(MainActivity.this));

        // Reset on every create so that a later onDestroy does the full teardown, unless
        // changeConfig sets the flag again just before recreating.
        Config.changeTheme = false;
        Current = this;

        // These are instance fields, so each new activity instance starts with them null and
        // registers its own receivers.
        if (connectionChangeReceiver == null) {
            connectionChangeReceiver = new ConnectionChangeReceiver();
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(this.connectionChangeReceiver, intentFilter);
        }

        if (bluetoothHeadsetReceiver == null) {
            bluetoothHeadsetReceiver = new BluetoothHeadsetReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
            intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
            intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            intentFilter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            // A priority above the default asks to receive ordered broadcasts ahead of
            // lower-priority receivers.
            intentFilter.setPriority(1001);
            registerReceiver(bluetoothHeadsetReceiver, intentFilter);
        }

        if (headsetReceiver == null) {
            // This activity is passed as the HeadsetButtonListener, so button events arrive in the
            // three button handlers further down.
            headsetReceiver = new HeadsetReceiver(this);
            IntentFilter headsetIntentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            headsetIntentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
            headsetIntentFilter.setPriority(1001);
            registerReceiver(headsetReceiver, headsetIntentFilter);
        }

        // Logs the screen view under this class's name.
        Config.sendAnalyticsEvent(MainActivity.this, MainActivity.this.getClass().getName(), null, null, true);

        // The pager is set up before the permission prompt; the READ_PHONE_STATE request is made
        // only when it is not yet granted.
        init();
        final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
        final int REQUEST_CODE = 100;
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE);
        }
    }

    /**
     * After a restore, any surviving player fragment resumes playback and is shown full size, and
     * both list fragments refresh through updateData.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (StationPlayerFragment.getInstance() != null) {
            StationPlayerFragment.getInstance().play();
            StationPlayerFragment.getInstance().showMiniSize(false);
        }

        if (PodcastPlayerFragment.getInstance() != null) {
            PodcastPlayerFragment.getInstance().play();
            PodcastPlayerFragment.getInstance().showMiniSize(false);
        }

        if (StationsFragment.getInstance() != null)
            StationsFragment.getInstance().updateData();

        if (ShowsFragment.getInstance() != null)
            ShowsFragment.getInstance().updateData();
    }

    /**
     * When app details are missing, they are fetched asynchronously and the pager is built only if
     * the task filled Data.appDetail; after a failed fetch the pager gets no adapter. A full
     * teardown clears Data.appDetail, so a fresh start refetches, while a theme recreate keeps it
     * and builds the pager at once.
     */
    private void init() {
        if (Data.appDetail == null) {
            getRunner().executeAsync(new FetchAppDetailsTask(MainActivity.this, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    if (Data.appDetail != null) {
                        initPager();
                    }
                }
            }));
        } else {
            initPager();
        }

    }

    /**
     * Titles are set only when podcasts exist. In that case the tab layout is linked to the pager;
     * otherwise the tabs are hidden and the adapter keeps its default titles.
     */
    private void initPager() {
        mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        if (Data.appDetail.getHasPodcast()) {
            List<String> titles = new ArrayList<>();
            titles.add(str_menu_radio);
            titles.add(str_menu_show);

            mainPagerAdapter.titles = titles;
        }
        viewPager.setAdapter(mainPagerAdapter);

        if (Data.appDetail.getHasPodcast()) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void changeConfig() {
        Config.changeTheme = true;
        recreate();
    }

    /**
     * If the tapped station has the same title as the active one while a station is playing, it is
     * only reselected. Otherwise the tapped station becomes Data.activeStation, is logged, and
     * either a new station player is placed in player_container or the existing player switches
     * station. Example: tapping a different station while a podcast plays sets PLAYER_STATION and
     * goes to the change path.
     */
    public void click_station(Station station) {
        if (station == null)
            return;

        if (PlayerConfig.active_player == PlayerConfig.PLAYER_STATION && Data.activeStation != null && Data.activeStation.getTitle().equals(station.getTitle())) {
            StationPlayerFragment.getInstance().reselectStation();
        } else {
            Data.activeStation = station;
            Config.sendAnalyticsEvent(MainActivity.this, Event.stationSelect, "Station : " + Data.activeStation.getSanitizedTitle(), Event.playerUI, false);
            PlayerConfig.active_player = PlayerConfig.PLAYER_STATION;
            if (StationPlayerFragment.getInstance() == null) {
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(R.id.player_container, StationPlayerFragment.newInstance(), "StationPlayerFragment");
                // commitAllowingStateLoss lets the swap happen even after the activity's state has
                // been saved, at the cost of that swap not being part of the saved state.
                transaction.commitAllowingStateLoss();
            } else {
                StationPlayerFragment.getInstance().changeStation();
            }
        }

    }

    /**
     * Same flow as click_station, but shows are matched by id. Passing changePodcast as true
     * forces the change path even for the show already playing.
     */
    public void click_podcast(Show show, Boolean changePodcast) {
        if (show == null)
            return;

        if (PlayerConfig.active_player == PlayerConfig.PLAYER_PODCAST && Data.activeShow != null && Data.activeShow.getId().equals(show.getId()) && !changePodcast) {
            PodcastPlayerFragment.getInstance().reSelectEpisode();
        } else {

            Config.sendAnalyticsEvent(MainActivity.this, Event.showSelect, "Station : " + Data.activeShow.getSanitized_title(), Event.playerUI, false);
            PlayerConfig.active_player = PlayerConfig.PLAYER_PODCAST;
            if (PodcastPlayerFragment.getInstance() == null) {
                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(R.id.player_container, PodcastPlayerFragment.newInstance(), "PodcastPlayerFragment");
                transaction.commitAllowingStateLoss();
            } else {
                PodcastPlayerFragment.getInstance().changePodcast();
            }
        }
    }

    /**
     * Config.isMiniPlayer set here is what onBackPressed checks; both lists refresh so they can
     * adapt to the player size.
     */
    public void containerPadding(Boolean isMini) {
        Config.isMiniPlayer = isMini;
        if (StationsFragment.getInstance() != null)
            StationsFragment.getInstance().updateData();

        if (ShowsFragment.getInstance() != null)
            ShowsFragment.getInstance().updateData();
    }

    /**
     * With an image URL, Glide loads a bitmap and the share starts in onResourceReady; a failed
     * load starts no share, since only success is handled. Without a URL, a text-only share starts
     * at once. The text is the title, a space, then the URL: "Jazz" and "u" give "Jazz u".
     * Exceptions thrown while starting are swallowed.
     */
    public void share(final String title, String imgUrl, final String shareUrl) {
        try {
            if (Config.isNotNull(imgUrl)) {
                Glide.with(this)
                        .asBitmap()
                        .load(imgUrl)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                prepareShareIntent(bitmap, title + " " + shareUrl);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });
            } else {
                prepareShareIntent(null, title + " " + shareUrl);
            }
        } catch (Exception ex) {
        }
    }


    private void prepareShareIntent(Bitmap bitmap, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (bitmap != null) {
            // This can be null when the file cannot be opened for writing; the intent then carries
            // a null stream.
            Uri bmpUri = getLocalBitmapUri(bitmap);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(Intent.createChooser(shareIntent, "RadyoHome"));
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into the app's external Pictures directory and
     * returns a file-scheme Uri. The current time in milliseconds goes into the name, so each
     * share writes a new file.
     */
    private Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;

            File file = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bmpUri = Uri.fromFile(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        return bmpUri;
    }

    /**
     * Returns false at the first permission that is not granted; a null context or a null array
     * counts as granted. Example: one permission, denied, gives false.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Headset previous, next and play/pause act only on the station player; a podcast player is
     * not affected.
     */
    @Override
    public void onPrevButtonPress() {
        if (StationPlayerFragment.getInstance() != null)
            StationPlayerFragment.getInstance().prevStation();
    }

    @Override
    public void onNextButtonPress() {
        if (StationPlayerFragment.getInstance() != null)
            StationPlayerFragment.getInstance().nextStation();
    }

    /**
     * The fs_radioPlayer check stops a toggle before the fragment's player exists; getPlaying
     * decides between pause and play.
     */
    @Override
    public void onPlayPauseButtonPress() {
        if (StationPlayerFragment.getInstance() != null && StationPlayerFragment.getInstance().fs_radioPlayer != null) {
            if (StationPlayerFragment.getInstance().getPlaying()) {
                StationPlayerFragment.getInstance().pause();
            } else {
                StationPlayerFragment.getInstance().play();
            }
        }
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Back first shrinks a full-size active player to mini. Only when the player is already mini,
     * or there is none, does it ask whether to close: neutral moves the task to the background,
     * yes finishes and goes to the home screen, and no just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        if (PlayerConfig.active_player == PlayerConfig.PLAYER_STATION && StationPlayerFragment.getInstance() != null && !Config.isMiniPlayer) {
            StationPlayerFragment.getInstance().showMiniSize(true);
        } else if (PlayerConfig.active_player == PlayerConfig.PLAYER_PODCAST && PodcastPlayerFragment.getInstance() != null && !Config.isMiniPlayer) {
            PodcastPlayerFragment.getInstance().showMiniSize(true);
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage(getResources().getString(R.string.closeApp)).setCancelable(false).setNeutralButton(R.string.neutral, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.moveTaskToBack(true);

                }
            }).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.finish();
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(homeIntent);
                    // Calling onDestroy directly runs the full teardown, including the process
                    // kill, right away.
                    onDestroy();

                }
            }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

            // getButton returns the buttons only once the dialog is shown, so the colors are
            // applied after show().
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.logo_tint));
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.logo_tint));
            alert.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.logo_tint));
        }
    }

    /**
     * The phone-state listener is always detached. When changeTheme is set, this destroy is a
     * theme recreate and nothing else is touched. Otherwise cached details and stations are
     * cleared, receivers are unregistered, the media session is released, the sleep timer is
     * cancelled, notifications are removed, the service is stopped and the process is killed.
     */
    public void onDestroy() {
        super.onDestroy();

        if (Config.phoneStateListener != null) {
            ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(Config.phoneStateListener, PhoneStateListener.LISTEN_NONE);
            Config.phoneStateListener = null;
        }

        if (!Config.changeTheme) {

            // Clearing these forces init to fetch app details again on the next start.
            Data.appDetail = null;
            Data.stations = null;

            if (headsetReceiver != null) {
                unregisterReceiver(headsetReceiver);
            }

            if (bluetoothHeadsetReceiver != null) {
                unregisterReceiver(bluetoothHeadsetReceiver);
            }

            if (connectionChangeReceiver != null) {
                unregisterReceiver(connectionChangeReceiver);
            }

            if (Config.playerService.mediaSessionCompat != null) {
                Config.playerService.mediaSessionCompat.setMetadata(null);
                Config.playerService.mediaSessionCompat.setActive(false);
                Config.playerService.mediaSessionCompat.release();
            }

            if (Config.sleepModeReceiverTimer != null) {
                Config.sleepModeReceiverTimer.cancel();
                Config.sleepModeReceiverTimer = null;
            }

            ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            // The service class for the stop intent is taken from the running PlayerService
            // instance.
            stopService(new Intent(this, PlayerService.instance().getClass()));
            android.os.Process.killProcess(android.os.Process.myPid());
            finish();
        }
    }

    /**
     * Supplies the layout that BaseActivity.onCreate inflates.
     */
    @Override
    protected int setActivityIdentifier() {
        return R.layout.activity_main;
    }
}
