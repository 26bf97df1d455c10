package com.garmin.health;

/**
 * The ConnectIQ applications on the devices, handed to each device.
 */
public interface ConnectIqManager {
}
