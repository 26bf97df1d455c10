package com.garmin.device.realtime;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rates at which a device samples its accelerometer for real-time streaming.
 */
public enum AccelerometerSamplingRate implements Parcelable {
    TWENTY_FIVE_HERTZ(25);

    private final int value;

    AccelerometerSamplingRate(int value) {
        this.value = value;
    }

    /**
     * @return the rate in samples per second
     */
    public int getValue() {
        return value;
    }

    /**
     * Crosses the binder by name.
     */
    public static final Creator<AccelerometerSamplingRate> CREATOR = new Creator<AccelerometerSamplingRate>() {
        @Override public AccelerometerSamplingRate createFromParcel(Parcel in) { return valueOf(in.readString()); }

        @Override public AccelerometerSamplingRate[] newArray(int size) { return new AccelerometerSamplingRate[size]; }
    };

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeString(name()); }
}
