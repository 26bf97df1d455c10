package com.garmin.health.internal;

import com.garmin.health.LicenseChecker;

/**
 * The arguments the SDK was initialized with.
 */
public class InitArgs {
    private final String key;
    private final LicenseChecker realTimeOptions;

    /**
     * @param key the licence key
     * @param realTimeOptions tells which real-time data the licence covers
     */
    public InitArgs(String key, LicenseChecker realTimeOptions) {
        this.key = key;
        this.realTimeOptions = realTimeOptions;
    }

    public String getKey() {
        return key;
    }

    public LicenseChecker getRealTimeOptions() {
        return realTimeOptions;
    }
}
