package com.garmin.health.settings;

/**
 * Whether a device supports a feature, or why that is not known yet.
 */
public enum SupportStatus {
    ENABLED,
    NOT_SUPPORTED,
    DISCONNECTED_UNKNOWN,
    WAITING_UNKNOWN,
    RECONNECTING_UNKNOWN
}
