/*
 * Holds fixed label strings, grouped by player controls and playback, stations, shows, settings
 * and a screen type marker, for code elsewhere to pass around by name.
 */
package com.garletor.radyo7.util;

/**
 * The fields are public, static and not final, so any code can reassign them at run time.
 */
public class Event {
    // Player UI
    public static String playerUI = "Player UI";
    public static String playerOnDemand = "Player OnDemand";
    public static String playerRadio = "Player Radio";
    public static String play = "Play";
    public static String stop = "Stop";
    public static String next = "Next";
    public static String previous = "Previous";
    public static String pause = "Pause";
    public static String adPlayback = "Ad Playback";
    public static String cuepointReceived = "Cuepoint Received";
    /**
     * The three preroll labels end in a dash separator, so they read as prefixes for text appended
     * after them.
     */
    public static String prerollLoaded = "Preroll Loaded - ";
    public static String prerollStarted = "Preroll Started - ";
    public static String prerollCompleted = "Preroll Completed - ";
    public static String error = "Error";
    public static String minimize = "Minimize";
    public static String maximize = "Maximize";
    public static String shuffle = "Shuffle";
    public static String sleepMode = "Sleep Mode";
    // Player UI

    // Station
    public static String stationSelect = "Station Select";
    public static String stationList = "Station List";
    // Station

    // Show
    public static String showList = "Show List";
    public static String showSelect = "Show Select";
    public static String showDetail = "Show Detail";
    // Show

    // Settings
    public static String settings = "Settings";
    /**
     * Like the preroll labels, this one ends in a dash separator for appended text.
     */
    public static String webview = "Webview - ";
    public static String sortStations = "Sort Stations";
    // Settings

    // Analytics screen type
    public static String type_screen = "Screen";
}
