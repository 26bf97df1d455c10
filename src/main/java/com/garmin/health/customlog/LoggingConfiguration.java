package com.garmin.health.customlog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whether a device logs a data source.
 */
public class LoggingConfiguration implements Parcelable {
    private final boolean enabled;

    public LoggingConfiguration(LegacyLoggingStatus status) {
        this.enabled = status.getState() == LegacyLoggingStatus.State.LOGGING_ON;
    }

    private LoggingConfiguration(Parcel in) {
        this.enabled = in.readInt() != 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeInt(enabled ? 1 : 0); }

    public static final Creator<LoggingConfiguration> CREATOR = new Creator<LoggingConfiguration>() {
        @Override public LoggingConfiguration createFromParcel(Parcel in) { return new LoggingConfiguration(in); }

        @Override public LoggingConfiguration[] newArray(int size) { return new LoggingConfiguration[size]; }
    };
}
