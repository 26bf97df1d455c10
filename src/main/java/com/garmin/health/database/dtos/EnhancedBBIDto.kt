/*
 * Holds one timestamped time and status reading for a device address and moves it through an
 * Android Parcel. When the companion is first initialised, it writes a sample record to a scratch
 * Parcel and keeps that byte count, which every instance then reports through estimatedParcelSize.
 */
package com.garmin.health.database.dtos

import android.os.Parcel
import android.os.Parcelable
import com.garmin.health.DatabaseDto

/**
 * Enhanced BBI DTO
 */
class EnhancedBBIDto(
    val macAddress: String,
    val unixTimestamp: Long,
    val time: Int,
    val statusValue: Int
) : Parcelable, DatabaseDto {

    companion object CREATOR : Parcelable.Creator<EnhancedBBIDto> {
        // Size of one parcelled instance, measured on a sample record
        var parcelSize: Long

        /**
         * The scratch Parcel is recycled once its size is read, returning it to the pool.
         */
        init {
            val test = Parcel.obtain()
            writeSizeProbe(test)
            parcelSize = test.dataSize() + placeholderSize()
            test.recycle()
        }

        override fun createFromParcel(parcel: Parcel): EnhancedBBIDto? = EnhancedBBIDto(parcel)
        override fun newArray(size: Int): Array<EnhancedBBIDto?> = arrayOfNulls(size)

        private fun placeholderSize(): Long = 0L

        private fun writeSizeProbe(parcel: Parcel) {
            parcel.writeString("SHORT_STRING_FOR_SIZE")
            parcel.writeLong(1L)  // timestamp
            parcel.writeInt(1)    // time
            parcel.writeInt(1)    // statusValue
        }
    }

    val estimatedParcelSize: Long
        get() = parcelSize

    /**
     * Fields go out in the same order that the probe and the Parcel constructor use, so a layout
     * change must be mirrored in all three.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(macAddress)
        dest.writeLong(unixTimestamp)
        dest.writeInt(time)
        dest.writeInt(statusValue)
    }

    override fun describeContents(): Int = 0

    constructor(parcel: Parcel) : this(
        macAddress = parcel.readString() ?: "",
        unixTimestamp = parcel.readLong(),
        time = parcel.readInt(),
        statusValue = parcel.readInt()
    )
}
