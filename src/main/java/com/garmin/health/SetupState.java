package com.garmin.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How far a paired device has come through its first setup.
 */
public enum SetupState implements Parcelable {
    WAITING_UNFINISHED,
    IN_PROGRESS,
    COMPLETE;

    /**
     * Crosses the binder by name.
     */
    public static final Creator<SetupState> CREATOR = new Creator<SetupState>() {
        @Override public SetupState createFromParcel(Parcel in) { return valueOf(in.readString()); }

        @Override public SetupState[] newArray(int size) { return new SetupState[size]; }
    };

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeString(name()); }
}
