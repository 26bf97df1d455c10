/*
 * Holds one device's values for a start-to-end time window and moves them through an Android
 * Parcel, with writeToParcel and the Parcel constructor keeping matching field order.
 */
package com.garmin.health.database.dtos

import android.os.Parcel
import android.os.Parcelable
import com.garmin.health.DatabaseDto

class ActigraphyDto(
    val macAddress: String,
    val unixStartTimestamp: Long,
    val unixEndTimestamp: Long,
    val instanceValue: Int,
    val totalEnergy: Long,
    val zeroCrossingCount: Int,
    val timeAboveThreshold: Float) : Parcelable, DatabaseDto {

    /**
     * Write order must match the read order in the Parcel constructor exactly, since Parcel values
     * carry no field names.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(macAddress)
        dest.writeLong(unixStartTimestamp)
        dest.writeLong(unixEndTimestamp)
        dest.writeInt(instanceValue)
        dest.writeLong(totalEnergy)
        dest.writeInt(zeroCrossingCount)
        dest.writeFloat(timeAboveThreshold)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ActigraphyDto> {
        override fun createFromParcel(parcel: Parcel): ActigraphyDto? = ActigraphyDto(parcel)
        override fun newArray(size: Int): Array<ActigraphyDto?> = arrayOfNulls(size)
    }

    /**
     * A null string read back becomes an empty address rather than failing the non-null parameter.
     */
    constructor(parcel: Parcel) : this(
        macAddress = parcel.readString() ?: "",
        unixStartTimestamp = parcel.readLong(),
        unixEndTimestamp = parcel.readLong(),
        instanceValue = parcel.readInt(),
        totalEnergy = parcel.readLong(),
        zeroCrossingCount = parcel.readInt(),
        timeAboveThreshold = parcel.readFloat()
    )
}
