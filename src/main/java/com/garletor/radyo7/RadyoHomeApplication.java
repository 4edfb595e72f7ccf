/*
 * Sets up and tears down app-wide state. On create, it ties ButterKnife debug logging to the build
 * flag, makes the day/night theme follow the system, and puts a shared LoadImage into Config. On
 * terminate, it releases the shared media session and sleep timer held in Config, removes
 * notifications, stops the player service and ends the process.
 */
package com.garletor.radyo7;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;

import butterknife.ButterKnife;

import com.garletor.radyo7.service.PlayerService;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.LoadImage;

public class RadyoHomeApplication extends Application {

    public void onCreate() {
        super.onCreate();
        ButterKnife.setDebug(BuildConfig.DEBUG);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        Config.loadImage = new LoadImage();
    }

    public void onTerminate() {
        super.onTerminate();
        // The process is killed last so that every release step above it runs first. An exception
        // at any step skips the remaining steps and is only printed.
        try {
            if (Config.playerService.mediaSessionCompat != null) {
                Config.playerService.mediaSessionCompat.setMetadata(null);
                Config.playerService.mediaSessionCompat.setActive(false);
                Config.playerService.mediaSessionCompat.release();
            }
            if (Config.sleepModeReceiverTimer != null) {
                Config.sleepModeReceiverTimer.cancel();
                Config.sleepModeReceiverTimer = null;
            }
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            stopService(new Intent(this, PlayerService.class));
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
