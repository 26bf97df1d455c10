package com.garmin.health.usb;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Why a USB transfer failed.
 */
public enum UsbError implements Parcelable {
    SDK_NOT_INITIALIZED,
    SYNC_INITIALIZATION_FAILED,
    FILE_ENUMERATION_ERROR,
    FILE_TRANSFER_FAILED,
    DATA_PERSISTENCE_ERROR,
    FILE_DELETION_ERROR,
    SYNC_PROCESSING_FAILED,
    FILE_UPLOAD_ERROR,
    OTHER;

    /**
     * Crosses the binder by name.
     */
    public static final Creator<UsbError> CREATOR = new Creator<UsbError>() {
        @Override public UsbError createFromParcel(Parcel in) { return valueOf(in.readString()); }

        @Override public UsbError[] newArray(int size) { return new UsbError[size]; }
    };

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeString(name()); }
}
