/*
 * A mutable ad targeting pair of key and value; the empty constructor and the setters let it be
 * built one field at a time.
 */
package com.garletor.radyo7.model;

/**
 * One ad targeting key and its value.
 */
public class TargetingParams {
    private String key;
    private String value;

    public TargetingParams() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
