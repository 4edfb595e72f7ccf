/*
 * Each test builds one Caller per player. The constructor sets a dynamic-proxy listener before the
 * settings, so every later callback is logged in calls. Reactions registered with on() run inline,
 * on whatever thread fires the callback, and count() reads the log from any thread.
 */
package com.cydarex.player;

import android.app.Activity;
import android.os.Bundle;

import com.cydarex.player.view.RadioPlayerView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * What a caller of the library does: builds an FS_RadioPlayer on its activity with every optional
 * path off, a RadioPlayerView and a listener that records each callback by name and runs the
 * caller's own reaction where one is set (on(name, action)).
 */
class Caller {
    /**
     * Synchronized because callbacks can arrive from player threads while the test thread reads
     * the log.
     */
    final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    final Map<String, Consumer<Object[]>> actions = new HashMap<>();
    final FS_RadioPlayer player;

    Caller(Activity activity, Bundle station) {
        player = new FS_RadioPlayer(activity);
        player.setRadioPlayerListener((FS_RadioPlayer.FS_RadioPlayerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{FS_RadioPlayer.FS_RadioPlayerListener.class}, (proxy, m, args) -> {
                    // Object methods reach the proxy too; answering them here makes equals compare
                    // identity, hashCode return 0 and toString return "caller", and keeps them out
                    // of the log and the actions.
                    if (m.getDeclaringClass() == Object.class) {
                        return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : "caller";
                    }
                    calls.add(m.getName());
                    if (actions.containsKey(m.getName())) {
                        actions.get(m.getName()).accept(args);
                    }
                    // Every listener method gets null back, so these methods must return void or a
                    // reference type; a primitive return type would make the proxy throw.
                    return null;
                }));
        // Every optional ad and feature is switched off here, so each test turns on only the path
        // it checks.
        player.setTritonProvision(false);
        player.setHasTritonPreroll(false);
        player.setHasFSPreroll(false);
        player.setHasInterstitial(false);
        player.setHasBanner(false);
        player.setHasSyncBanner(false);
        player.setHascarModeAd(false);
        player.setHasExtraQuery(false);
        player.setHasCuepoint(false);
        player.setCarMode(false);
        player.setPressPause(false);
        player.radioPlayerSettings(station);
        player.setRadioPlayerView(new RadioPlayerView(activity));
    }

    Caller on(String callback, Consumer<Object[]> action) {
        actions.put(callback, action);
        return this;
    }

    int count(String callback) {
        // Counts over a copy, so a callback that arrives during the count can't disturb the
        // iteration.
        return Collections.frequency(new ArrayList<>(calls), callback);
    }
}
