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

    /**
     * The device connected: messages go to it through the messenger.
     */
    default void onConnected(ConnectedDeviceInfo deviceInfo, GfdiMessenger messenger) {
    }

    default void onDisconnected(String connectionId) {
    }
}
