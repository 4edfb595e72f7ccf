package com.cydarex.player.sse;

/**
 * States of the server-sent events connection.
 */
public enum ReadyState
{
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal() and
     * compareTo results.
     */
    RAW,            // connection has never been opened
    CONNECTING,     // connection is trying to connect to the server
    OPEN,           // connection is opened
    CLOSED,         // connection is closed
    SHUTDOWN        // connection has been shut down
}
