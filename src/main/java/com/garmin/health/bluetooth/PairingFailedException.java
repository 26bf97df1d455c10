package com.garmin.health.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pairing that did not complete, with a numeric reason.
 */
public class PairingFailedException extends Exception implements Parcelable {
    /**
     * The reason given when a pairing fails on an unexpected error.
     */
    public static final int UNKNOWN = 1;

    private final int reason;

    public PairingFailedException(int reason) {
        this.reason = reason;
    }

    public PairingFailedException(int reason, Throwable cause) {
        super(cause);
        this.reason = reason;
    }

    public PairingFailedException(Throwable cause) {
        this(UNKNOWN, cause);
    }

    public int reason() {
        return reason;
    }

    @Override public int describeContents() { return 0; }

    /**
     * Crosses the binder with its reason and cause.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(reason);
        dest.writeSerializable(getCause());
    }

    public static final Creator<PairingFailedException> CREATOR = new Creator<PairingFailedException>() {
        @Override public PairingFailedException createFromParcel(Parcel in) {
            return new PairingFailedException(in.readInt(), (Throwable) in.readSerializable());
        }

        @Override public PairingFailedException[] newArray(int size) { return new PairingFailedException[size]; }
    };
}
