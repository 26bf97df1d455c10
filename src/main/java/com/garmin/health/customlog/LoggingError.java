package com.garmin.health.customlog;

/**
 * Why a device gave no logging answer.
 */
public enum LoggingError {
    NOT_SUPPORTED,
    DEVICE_DISCONNECTED;

    public static final Creator CREATOR = new Creator();

    /**
     * Builds errors from what a device answered.
     */
    public static final class Creator {
        public LoggingError getLoggingError(LegacyLoggingStatus status) {
            return status.getState() == LegacyLoggingStatus.State.NOT_SUPPORTED ? NOT_SUPPORTED : DEVICE_DISCONNECTED;
        }
    }
}
