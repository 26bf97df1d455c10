package com.garmin.health;

/**
 * Told when devices are paired and unpaired.
 */
public interface DevicePairedStateListener {
    void onDevicePaired(Device device);

    void onDeviceUnpaired(String macAddress);

    default void onServiceDisconnected() {
    }
}
