/*
 * Takes the first JSON object in a cue point's "Lines" array, copies its artist, title, singer
 * image, time and duration, and writes them with the current station ID and a fixed track ID into
 * a new Config.cuePoint Bundle. It then asks FS_RadioPlayer to refresh its player items and clears
 * the fields, so the result lives only in Config.cuePoint.
 */
package com.cydarex.player.data;

import android.content.Context;
import android.os.Bundle;

import com.cydarex.player.Config;
import com.cydarex.player.FS_RadioPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class setCuePoint {

    private String artist, song, image, time, duration;

    public setCuePoint(Context context, JSONObject cuepoint) {
        if (cuepoint != null) {
            try {
                if (cuepoint.has("Lines") && cuepoint.getString("Lines") != null) {
                    JSONArray linesArray = cuepoint.getJSONArray("Lines");

                    if (linesArray != null) {
                        // Only the first entry that is a JSON object is read; the break skips
                        // later lines, and non-object entries are passed over.
                        for (int i = 0; i < linesArray.length(); i++) {
                            JSONObject obj = linesArray.optJSONObject(i);

                            if (obj != null) {
                                artist = obj.has("Artist") ? obj.getString("Artist") : null;
                                song = obj.has("Title") ? obj.getString("Title") : null;
                                image = obj.has("singer_image") ? obj.getString("singer_image") : null;
                                time = obj.has("Time") ? obj.getString("Time") : null;
                                duration = obj.has("Duration") ? obj.getString("Duration") : null;
                                break;
                            }
                        }
                    }
                }

                // Built even when "Lines" is absent, in which case every track key is stored as
                // null.
                Config.cuePoint = new Bundle();
                Config.cuePoint.putString("stationID", FS_RadioPlayer.getInstance.getStationID());
                Config.cuePoint.putString("trackID", "1");
                Config.cuePoint.putString("artist", artist);
                Config.cuePoint.putString("song", song);
                Config.cuePoint.putString("image", image);
                Config.cuePoint.putString("time", time);
                Config.cuePoint.putString("duration", duration);
                // Runs only after every key of the new Bundle is filled.
                FS_RadioPlayer.getInstance.setPlayerItems();
                setVariablesNull();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setVariablesNull() {
        artist = null;
        song = null;
        image = null;
        time = null;
        duration = null;
    }
}
