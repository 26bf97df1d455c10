package com.garmin.health;

/**
 * Looks up paired devices by address.
 */
public interface DeviceProvider {
    /**
     * @return the paired device, or null
     */
    Device getDevice(String macAddress);
}
