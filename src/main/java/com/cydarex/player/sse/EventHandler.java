package com.cydarex.player.sse;

/**
 * Handler of a server-sent events connection, as getSSE's handler field holds it; none of its
 * members is called yet.
 */
public interface EventHandler {
}
