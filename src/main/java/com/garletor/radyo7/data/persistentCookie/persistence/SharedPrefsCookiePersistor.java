/*
 * Turns each okhttp Cookie into a JSON string of its fields and rebuilds Cookies from those
 * strings. Entries are keyed by SetCookieCache.key, so saving a cookie with the same scheme,
 * domain, path and name overwrites the stored one, and removeAll finds entries by computing the
 * same key.
 */
package com.garletor.radyo7.data.persistentCookie.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.garletor.radyo7.data.persistentCookie.cache.SetCookieCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps cookies in their own SharedPreferences file, one JSON string per cookie under the cache's
 * key, so they outlive the process.
 */
public class SharedPrefsCookiePersistor {
    private final SharedPreferences preferences;

    public SharedPrefsCookiePersistor(Context context) {
        // loadAll reads every entry of this file, so the file must hold nothing but cookie JSON.
        preferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    /**
     * Entries that no longer parse are skipped.
     */
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Object value : preferences.getAll().values()) {
            try {
                JSONObject json = new JSONObject((String) value);
                // getString, getLong and getBoolean throw JSONException on a missing or mistyped
                // field, so such an entry is dropped whole.
                Cookie.Builder builder = new Cookie.Builder()
                        .name(json.getString("name"))
                        .value(json.getString("value"))
                        .expiresAt(json.getLong("expiresAt"))
                        .path(json.getString("path"));
                // hostOnly picks the domain setter, so a restored cookie matches exactly the hosts
                // it matched before saving.
                if (json.getBoolean("hostOnly")) {
                    builder.hostOnlyDomain(json.getString("domain"));
                } else {
                    builder.domain(json.getString("domain"));
                }
                // Restoring secure also restores the https scheme in the cookie's key, so the
                // cache and removeAll reach the same entry.
                if (json.getBoolean("secure")) builder.secure();
                if (json.getBoolean("httpOnly")) builder.httpOnly();
                cookies.add(builder.build());
            } catch (JSONException e) {
            }
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            try {
                editor.putString(SetCookieCache.key(cookie), new JSONObject()
                        .put("name", cookie.name())
                        .put("value", cookie.value())
                        .put("domain", cookie.domain())
                        .put("path", cookie.path())
                        .put("expiresAt", cookie.expiresAt())
                        .put("secure", cookie.secure())
                        .put("httpOnly", cookie.httpOnly())
                        .put("hostOnly", cookie.hostOnly())
                        .toString());
            } catch (JSONException e) {
            }
        }
        // apply commits in memory at once and writes to disk in the background.
        editor.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            // A key that is not stored is ignored.
            editor.remove(SetCookieCache.key(cookie));
        }
        editor.apply();
    }
}
