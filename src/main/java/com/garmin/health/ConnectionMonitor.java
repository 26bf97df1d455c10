package com.garmin.health;

import java.util.Collections;
import java.util.Set;

/**
 * Watches a device's connection during a sync.
 */
public class ConnectionMonitor implements SyncHandler {
    @Override
    public Set<Integer> getSupportedMessageTypes() {
        return Collections.emptySet();
    }
}
