package com.garmin.health.customlog;

/**
 * What a device answers about logging one data source.
 */
public class LegacyLoggingStatus {
    /**
     * LOGGING_ON and LOGGING_OFF are answers; the others say why there is none.
     */
    public enum State {
        LOGGING_ON,
        LOGGING_OFF,
        NOT_SUPPORTED,
        DEVICE_DISCONNECTED
    }

    private final State state;

    public LegacyLoggingStatus(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
