package com.garmin.health.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Why a connection to a device failed.
 */
public enum FailureCode implements Parcelable {
    AUTHENTICATION_EXCEPTION,
    BLE_CONNECTION_TIMEOUT,
    BLE_CONNECTION_STATE_FAILURE,
    BLE_DISCOVER_SERVICE_FAILURE,
    BLE_NOT_AVAILABLE,
    BLE_NULL_GATT_HANDLE;

    /**
     * Crosses the binder by name.
     */
    public static final Creator<FailureCode> CREATOR = new Creator<FailureCode>() {
        @Override public FailureCode createFromParcel(Parcel in) { return valueOf(in.readString()); }

        @Override public FailureCode[] newArray(int size) { return new FailureCode[size]; }
    };

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeString(name()); }
}
