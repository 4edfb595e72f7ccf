/*
 * Tracks which player is active and shows or hides one shared loading dialog.
 */
package com.garletor.radyo7.util;

import android.app.Dialog;
import android.content.Context;

import com.garletor.radyo7.R;

public class PlayerConfig {
    private static Dialog progressDialogMessages;
    /**
     * Compared with PLAYER_STATION (1) and PLAYER_PODCAST (2); its default 0 matches neither.
     */
    public static int active_player;
    public static int PLAYER_STATION = 1;
    public static int PLAYER_PODCAST = 2;

    /**
     * info only decides visibility; its text is never shown. Null or blank info dismisses an open
     * dialog, but only null stays hidden, since blank text is non-null and opens a new one.
     */
    public static void PlayerConnectionProgressDialog(Context activity, String info) {
        try {
            if (progressDialogMessages != null && !Config.isNotNull(info)) {
                progressDialogMessages.dismiss();
                progressDialogMessages = null;
            }

            if (activity != null && progressDialogMessages == null && info != null) {
                progressDialogMessages = new Dialog(activity);

                progressDialogMessages.setContentView(R.layout.loader);
                progressDialogMessages.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                progressDialogMessages.setCancelable(true);
                // The later call wins, so users cannot cancel the dialog.
                progressDialogMessages.setCancelable(false);

                progressDialogMessages.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
