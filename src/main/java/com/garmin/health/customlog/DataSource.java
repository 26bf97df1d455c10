package com.garmin.health.customlog;

/**
 * The sources of data a device can log.
 */
public enum DataSource {
    HEART_RATE_VARIABILITY,
    ZERO_CROSSING,
    HEART_RATE,
    RAW_ACCELEROMETER,
    RAW_PPG,
    RESPIRATION,
    PULSE_OX,
    STRESS,
    STEPS,
    RAW_GYROSCOPE,
    ENHANCED_BBI,
    ACTIGRAPHY_1,
    ACTIGRAPHY_2,
    ACTIGRAPHY_3
}
