/*
 * Hands out one shared ExoPlayer SimpleCache, stored in an exoCache folder under the app cache
 * directory, which never evicts entries.
 */
package com.cydarex.player.custom;

import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

public class AudioCache {

    private static SimpleCache sDownloadCache;

    public static SimpleCache getInstance(final Context context) {
        // A provider is built on every call, but only the first call passes one to the cache.
        ExoDatabaseProvider exoDatabaseProvider = new ExoDatabaseProvider(context);
        if (sDownloadCache == null) sDownloadCache = new SimpleCache(new File(context.getCacheDir(), "exoCache"), new NoOpCacheEvictor(), exoDatabaseProvider);
        return sDownloadCache;
    }

}
