/*
 * Callback with no arguments and no result; call runs the action.
 */
package com.cydarex.player.youtube.utils;

public interface Callable {
    void call();
}
