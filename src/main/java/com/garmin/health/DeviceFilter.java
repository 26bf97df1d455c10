package com.garmin.health;

/**
 * Decides which devices may be paired and unpaired.
 */
public interface DeviceFilter {
    boolean isPermitted(String macAddress);
}
