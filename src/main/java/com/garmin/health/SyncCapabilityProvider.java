package com.garmin.health;

/**
 * Gives the device layer what each device can sync.
 */
public class SyncCapabilityProvider {
}
