package com.garmin.health.internal;

/**
 * Capabilities a device announces; each ordinal is the capability's id.
 */
public enum SupportedCapability {
    REALTIME_SETTINGS,
    GNCS,
    HOST_INITIATED_SYNC_REQUESTS,
    CONNECTIQ_APP_MANAGEMENT
}
