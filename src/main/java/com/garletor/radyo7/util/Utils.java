package com.garletor.radyo7.util;

import android.content.Context;

public class Utils {

    /**
     * The app's private files directory, where a downloaded episode file is looked for.
     */
    public static String getRootDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
