package com.garmin.health;

/**
 * The connection state of the paired devices.
 */
public interface ConnectionStateProvider {
    boolean addListener(DeviceConnectionStateListener listener);

    boolean removeListener(DeviceConnectionStateListener listener);

    ConnectionState getConnectionState(String macAddress);
}
