package com.garmin.health;

/**
 * Sends the SDK's requests to the devices.
 */
public interface RequestManager {
}
