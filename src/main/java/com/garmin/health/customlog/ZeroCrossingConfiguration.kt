package com.garmin.health.customlog

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * DTO for zero crossing configurations
 */
class ZeroCrossingConfiguration(
    /**
     * True if the device counts zero crossings
     */
    @SerializedName("enabled") val enabled: Boolean,
    /**
     * The band around zero, in mg, that a signal must leave to count as a crossing
     */
    @SerializedName("deadband") val deadband: Short
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readInt().toShort()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (enabled) 1 else 0)
        parcel.writeInt(deadband.toInt())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ZeroCrossingConfiguration> {
        override fun createFromParcel(parcel: Parcel): ZeroCrossingConfiguration {
            return ZeroCrossingConfiguration(parcel)
        }

        override fun newArray(size: Int): Array<ZeroCrossingConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
