package com.garmin.health;

import java.util.Set;

/**
 * Handles some of the messages a connected device sends.
 */
public interface SyncHandler {
    /**
     * @return the message types this handler takes
     */
    Set<Integer> getSupportedMessageTypes();
}
