/*
 * Holds a single accelerometer sleep flag that Gson maps from the accelerometer_can_sleep key and
 * that Android can pass between components as a Parcelable, with the flag encoded as one byte.
 */
package com.garmin.health.customlog

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * DTO for accelerometer configurations
 */
class AccelerometerConfiguration(
    /**
     * True if the accelerometer sensor is allowed to sleep, false if it isn't
     */
    @SerializedName("accelerometer_can_sleep") val accelerometerCanSleep: Boolean
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flag is stored as byte 1 for true and 0 for false, and the Parcel constructor treats
        // any nonzero byte as true.
        parcel.writeByte(if (accelerometerCanSleep) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AccelerometerConfiguration> {
        override fun createFromParcel(parcel: Parcel): AccelerometerConfiguration {
            return AccelerometerConfiguration(parcel)
        }

        override fun newArray(size: Int): Array<AccelerometerConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
