/*
 * Holds one immutable key-value pair of a server request; SyncService copies each pair into a JSON
 * params object.
 */
package com.SyleNex.common.server;

/**
 * One key-value parameter of a server request.
 */
public class CAServerParameter {

    private final String key;
    private final String value;

    public CAServerParameter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
