package com.garmin.device.realtime;

/**
 * The kinds of data a device can stream in real time.
 */
public enum RealTimeDataType {
    ACCELEROMETER,
    ASCENT,
    BODY_BATTERY,
    CALORIES,
    HEART_RATE,
    HEART_RATE_VARIABILITY,
    INTENSITY_MINUTES,
    RESPIRATION,
    SPO2,
    STEPS,
    STRESS
}
