package com.garmin.health.customlog;

/**
 * Whether a device logs a data source.
 */
public class LoggingConfiguration {
    private final boolean enabled;

    public LoggingConfiguration(LegacyLoggingStatus status) {
        this.enabled = status.getState() == LegacyLoggingStatus.State.LOGGING_ON;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
