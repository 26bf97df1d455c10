package com.garmin.health;

import com.garmin.health.bluetooth.FailureCode;

/**
 * Told when paired devices connect, disconnect or fail to connect.
 */
public interface DeviceConnectionStateListener {
    void onDeviceConnected(Device device);

    void onDeviceDisconnected(Device device);

    void onDeviceConnectionFailed(Device device, FailureCode failureCode);
}
