package com.garletor.radyo7.receiver;

/**
 * The app's name for the player library's NetworkUtil, which holds the implementation.
 */
public class NetworkUtil extends com.cydarex.player.receiver.NetworkUtil {
}
