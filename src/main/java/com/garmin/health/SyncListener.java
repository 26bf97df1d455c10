package com.garmin.health;

import java.util.Set;

/**
 * Told which files a device still has to send in the running sync.
 */
public interface SyncListener {
    void setDownloadFileTypes(String macAddress, Set<Integer> downloadFileTypes);
}
