package com.garmin.health.sync;

/**
 * A download of logged data that failed.
 */
public class SyncException extends Exception {
    public SyncException(String message) {
        super(message);
    }
}
