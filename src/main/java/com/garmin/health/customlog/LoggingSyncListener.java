package com.garmin.health.customlog;

import com.garmin.health.Device;
import com.garmin.health.sync.SyncException;

/**
 * Follows the downloads of logged data from devices.
 */
public interface LoggingSyncListener {
    void onSyncStarted(Device device);

    void onSyncProgress(Device device, int totalRecords);

    void onSyncComplete(Device device);

    void onSyncFailed(Device device, SyncException e);

    /**
     * The service that runs the downloads has gone away.
     */
    default void onServiceDisconnected() {
    }
}
