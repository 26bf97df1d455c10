package com.garmin.health.customlog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Why a device gave no logging answer.
 */
public enum LoggingError implements Parcelable {
    NOT_SUPPORTED,
    DEVICE_DISCONNECTED;

    public static final Creator CREATOR = new Creator();

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeString(name()); }

    /**
     * Reads errors from parcels, and builds them from what a device answered.
     */
    public static final class Creator implements Parcelable.Creator<LoggingError> {
        public LoggingError getLoggingError(LegacyLoggingStatus status) {
            return status.getState() == LegacyLoggingStatus.State.NOT_SUPPORTED ? NOT_SUPPORTED : DEVICE_DISCONNECTED;
        }

        @Override public LoggingError createFromParcel(Parcel in) { return valueOf(in.readString()); }

        @Override public LoggingError[] newArray(int size) { return new LoggingError[size]; }
    }
}
