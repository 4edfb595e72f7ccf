package com.cydarex.player.process;

/**
 * Receives whatever a task hands on when it finishes; the value may be null.
 */
public interface AsyncResponse {

    void processFinish(Object output);
}
