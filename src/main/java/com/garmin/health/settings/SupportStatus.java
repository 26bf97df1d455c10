package com.garmin.health.settings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whether a device supports a feature, or why that is not known yet.
 */
public enum SupportStatus implements Parcelable {
    ENABLED,
    NOT_SUPPORTED,
    DISCONNECTED_UNKNOWN,
    WAITING_UNKNOWN,
    RECONNECTING_UNKNOWN;

    /**
     * Crosses the binder by name.
     */
    public static final Creator<SupportStatus> CREATOR = new Creator<SupportStatus>() {
        @Override public SupportStatus createFromParcel(Parcel in) { return valueOf(in.readString()); }

        @Override public SupportStatus[] newArray(int size) { return new SupportStatus[size]; }
    };

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeString(name()); }
}
