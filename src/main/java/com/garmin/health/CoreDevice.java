package com.garmin.health;

/**
 * The identity of a device.
 */
public interface CoreDevice {
    String address();

    long unitId();

    int firmwareVersion();

    DeviceModel model();
}
