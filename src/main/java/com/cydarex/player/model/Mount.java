/*
 * Holds a mount name and a SparseArray of MountPoints keyed by int; the constructor sets nothing,
 * so both stay null until their setters are called.
 */
package com.cydarex.player.model;

import android.util.SparseArray;

public class Mount {
    private String mountName;
    private SparseArray<MountPoints> mountPoints;

    public Mount() {

    }

    public SparseArray<MountPoints> getMountPoints() {
        return mountPoints;
    }

    public void setMountPoints(SparseArray<MountPoints> mountPoints) {
        this.mountPoints = mountPoints;
    }

    public String getMountName() {
        return mountName;
    }

    public void setMountName(String mountName) {
        this.mountName = mountName;
    }

}
