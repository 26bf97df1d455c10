package com.garmin.health.sync;

import com.garmin.health.Device;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Follows the syncs of devices, from their start to their audit file.
 */
public interface AbstractSyncListener {
    void onSyncStarted(Device device);

    void onSyncProgress(Device device, int progress);

    void onSyncComplete(Device device);

    void onSyncFailed(Device device, SyncException e);

    /**
     * @param auditFile gives the sync's audit file
     */
    void onSyncAuditComplete(Device device, boolean successful, Callable<File> auditFile);
}
