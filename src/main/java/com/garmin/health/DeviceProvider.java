package com.garmin.health;

/**
 * Finds a paired device by its address.
 */
public interface DeviceProvider {
    Device getDevice(String macAddress);
}
