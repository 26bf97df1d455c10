package com.garmin.health.settings;

/**
 * Features a device may support.
 */
public enum Feature {
    CONNECT_IQ_APP_LAUNCH,
    ENHANCED_SLEEP,
    NOTIFICATIONS,
    ON_DEMAND_BATTERY_PERCENTAGE,
    DATA_LOGGING,
    REAL_TIME_SETTINGS,
    GYM_MODE,
    PERSISTENT_CONNECTION,
    CONNECT_IQ_APP_MANAGEMENT
}
