package com.garmin.health;

import java.util.Set;

/**
 * The first sync with a newly paired device: its settings, then the files asked for.
 */
public interface SettingsSyncHandler {
    void start();

    /**
     * The device asked for a sync of these file types.
     */
    void handleSyncRequest(Set<Integer> downloadFileTypes);
}
