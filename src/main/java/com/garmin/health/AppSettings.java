package com.garmin.health;

import android.util.Log;

/**
 * The notification part's settings.
 */
public final class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    /**
     * @return true when the log tag "GNCS" is set to verbose
     */
    public boolean isVerboseLoggingEnabled() {
        return Log.isLoggable(AppLog.TAG, Log.VERBOSE);
    }
}
