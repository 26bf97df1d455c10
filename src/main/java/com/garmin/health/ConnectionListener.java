package com.garmin.health;

/**
 * Interface for listening to connection events
 */
public interface ConnectionListener {

    /**
     * Called when connected
     */
    void onConnected();

    /**
     * Called when disconnected
     */
    void onDisconnected();
}
