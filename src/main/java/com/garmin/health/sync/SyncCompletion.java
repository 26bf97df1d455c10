package com.garmin.health.sync;

/**
 * The end of a sync a client waits for.
 */
public interface SyncCompletion {
    void onSyncComplete(boolean success);
}
