package com.garmin.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of the link between the phone and a device.
 */
public enum ConnectionState implements Parcelable {
    CONNECTED,
    CONNECTING,
    DISCONNECTED;

    /**
     * Crosses the binder by name.
     */
    public static final Creator<ConnectionState> CREATOR = new Creator<ConnectionState>() {
        @Override public ConnectionState createFromParcel(Parcel in) { return valueOf(in.readString()); }

        @Override public ConnectionState[] newArray(int size) { return new ConnectionState[size]; }
    };

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeString(name()); }
}
