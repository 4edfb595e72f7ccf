package com.garletor.radyo7.util;

import android.app.Activity;
import android.util.Log;

/**
 * Logs an uncaught exception with the activity that installed this handler, then hands it on to
 * the default handler that was there before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final String activityName;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public ExceptionHandler(Activity activity) {
        this.activityName = activity.getClass().getSimpleName();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Every activity installs one on create; handing on past earlier ones logs a crash once.
        this.previousHandler = current instanceof ExceptionHandler ? ((ExceptionHandler) current).previousHandler : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("ExceptionHandler", "Uncaught in " + activityName + " on thread " + thread.getName(), throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
