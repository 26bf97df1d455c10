package com.garmin.health.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.health.usb.GarminUsbDevice;

/**
 * The unit that a USB transfer is for.
 */
public class UsbDeviceInfo implements Parcelable {
    private final long unitId;

    public UsbDeviceInfo(GarminUsbDevice device) {
        unitId = device.garminUnitId();
    }

    private UsbDeviceInfo(Parcel in) {
        unitId = in.readLong();
    }

    public long getUnitId() {
        return unitId;
    }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeLong(unitId); }

    public static final Creator<UsbDeviceInfo> CREATOR = new Creator<UsbDeviceInfo>() {
        @Override public UsbDeviceInfo createFromParcel(Parcel in) { return new UsbDeviceInfo(in); }

        @Override public UsbDeviceInfo[] newArray(int size) { return new UsbDeviceInfo[size]; }
    };
}
