package com.garmin.health;

/**
 * Ends the first setup of a device.
 */
public interface SetupCapability {
    void completeSetup();
}
