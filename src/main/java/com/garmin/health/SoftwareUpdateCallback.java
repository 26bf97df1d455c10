package com.garmin.health;

/**
 * Single-method callback, so a lambda can receive each SoftwareUpdateResult.
 */
public interface SoftwareUpdateCallback {

    /**
     * Receives a software update result.
     * @param result the result
     */
    void onUpdateResult(SoftwareUpdateResult result);
}
