package com.garletor.radyo7.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydarex.player.FS_RadioPlayer;
import com.garletor.radyo7.R;
import com.garletor.radyo7.activity.MainActivity;
import com.garletor.radyo7.model.Station;
import com.garletor.radyo7.stubs.Host;
import com.garletor.radyo7.stubs.StandInServer;
import com.garletor.radyo7.util.Data;
import com.google.android.exoplayer2.Player;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.function.Predicate;

/** The start of the ad tests: the app started from its launcher and a station row tapped. */
final class Preroll {

    private Preroll() {
    }

    /** Starts the app, points the station's "vast" URL at the stand-in's document (if one) and taps its row. */
    static MainActivity tap(int position, String document) throws Exception {
        StandInServer server = Host.standIn();
        MainActivity main = Host.start();
        if (document != null) {
            Field vast = Station.class.getDeclaredField("vast");
            vast.setAccessible(true);
            vast.set(Data.stations.get(position), server.root() + "/vast/" + document);
        }
        RecyclerView rv = main.findViewById(R.id.rv_stations);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        return main;
    }

    /** True while the active station's stream (not an ad) has been requested and plays, ready. */
    static boolean streamPlays(StandInServer server) {
        FS_RadioPlayer p = FS_RadioPlayer.getInstance;
        return p != null && !p.hasAudioAd && p.getPlaying() && p.exoPlayer.getPlaybackState() == Player.STATE_READY
                && server.requests().contains(URI.create(Data.activeStation.getStreams().get(0).getUrl()).getPath());
    }

    /** The first view under v (v included, depth first) that match accepts, or null. */
    static View find(View v, Predicate<View> match) {
        if (match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
