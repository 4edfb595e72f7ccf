/*
 * Pairs an IP string with a SparseArray of port strings keyed by int; both fields stay null until
 * set.
 */
package com.cydarex.player.model;

import android.util.SparseArray;

public class MountPoints {
    private String ip;
    private SparseArray<String> port;

    public MountPoints() {

    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public SparseArray<String> getPort() {
        return port;
    }

    public void setPort(SparseArray<String> port) {
        this.port = port;
    }
}
