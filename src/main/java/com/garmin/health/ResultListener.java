package com.garmin.health;

/**
 * Interface to listen for results
 */
public interface ResultListener {
    /**
     * Each DeviceResult is delivered through this single callback.
     */
    void onResult(DeviceResult result);
}
