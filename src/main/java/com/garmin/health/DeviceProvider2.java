package com.garmin.health;

/**
 * The device lookup the device layer hands on once it is ready.
 */
public interface DeviceProvider2 extends DeviceProvider {
}
