package com.garmin.health;

/**
 * The definitions of the device models, handed to each device.
 */
public interface DeviceDefinitionManager {
}
