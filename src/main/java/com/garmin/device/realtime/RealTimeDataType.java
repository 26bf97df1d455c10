package com.garmin.device.realtime;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kinds of data a device can stream in real time.
 */
public enum RealTimeDataType implements Parcelable {
    ACCELEROMETER,
    ASCENT,
    BODY_BATTERY,
    CALORIES,
    HEART_RATE,
    HEART_RATE_VARIABILITY,
    INTENSITY_MINUTES,
    RESPIRATION,
    SPO2,
    STEPS,
    STRESS;

    /**
     * Crosses the binder by name.
     */
    public static final Creator<RealTimeDataType> CREATOR = new Creator<RealTimeDataType>() {
        @Override public RealTimeDataType createFromParcel(Parcel in) { return valueOf(in.readString()); }

        @Override public RealTimeDataType[] newArray(int size) { return new RealTimeDataType[size]; }
    };

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeString(name()); }
}
