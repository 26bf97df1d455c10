/*
 * Represents one actigraphy window from a device, with start and end times, the actigraphy
 * instance, and energy, zero-crossing and time-above-threshold results, built from an
 * ActigraphyDto or a Parcel. Both sources pass the instance number through
 * ActigraphyInstance.getInstanceFromInt, which accepts only 1 to 3 and throws
 * IllegalArgumentException for anything else.
 */
package com.garmin.health.customlog

import android.os.Parcel
import android.os.Parcelable
import com.garmin.health.ParcelableDateTimes
import com.garmin.health.database.dtos.ActigraphyDto
import com.google.gson.annotations.SerializedName
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset

/**
 * DTO for logged actigraphy sample data
 */
class LoggedActigraphyData : Parcelable {
    constructor(
        actigraphyDto: ActigraphyDto
    ) {
        this.macAddress = actigraphyDto.macAddress
        // The DTO's start and end are Unix epoch milliseconds read as UTC wall-clock times, so for
        // example 1500 becomes 1.5 seconds after the epoch.
        this.startTimestamp =
            LocalDateTime.ofInstant(Instant.ofEpochMilli(actigraphyDto.unixStartTimestamp), ZoneOffset.UTC)
        this.endTimestamp =
            LocalDateTime.ofInstant(Instant.ofEpochMilli(actigraphyDto.unixEndTimestamp), ZoneOffset.UTC)
        this.instance = ActigraphyInstance.getInstanceFromInt(actigraphyDto.instanceValue)
        this.totalEnergy = actigraphyDto.totalEnergy
        this.zeroCrossingCount = actigraphyDto.zeroCrossingCount
        this.timeAboveThreshold = actigraphyDto.timeAboveThreshold
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(macAddress)
        ParcelableDateTimes.writeLocalDateTime(dest, startTimestamp)
        ParcelableDateTimes.writeLocalDateTime(dest, endTimestamp)
        // The instance is written as its Short number widened to Int, and the Parcel constructor
        // rebuilds the enum from that number, so all fields must be read in this write order.
        dest.writeInt(instance.instance.toInt())
        dest.writeLong(totalEnergy)
        dest.writeInt(zeroCrossingCount)
        dest.writeFloat(timeAboveThreshold)
    }

    constructor(`in`: Parcel) {
        // A null string from the parcel becomes an empty address.
        macAddress = `in`.readString() ?: ""
        startTimestamp = ParcelableDateTimes.readLocalDateTime(`in`)
        endTimestamp = ParcelableDateTimes.readLocalDateTime(`in`)
        instance = ActigraphyInstance.getInstanceFromInt(`in`.readInt())
        totalEnergy = `in`.readLong()
        zeroCrossingCount = `in`.readInt()
        timeAboveThreshold = `in`.readFloat()
    }

    /**
     * Mac address of device to show what device collected the logged data
     */
    @SerializedName("macAddress") val macAddress: String
    @SerializedName("startTimestamp") val startTimestamp: LocalDateTime
    @SerializedName("endTimestamp") val endTimestamp: LocalDateTime
    @SerializedName("instance") val instance: ActigraphyInstance
    @SerializedName("totalEnergy") val totalEnergy: Long
    @SerializedName("zeroCrossingCount") val zeroCrossingCount: Int
    /**
     * This property has no SerializedName annotation, so Gson uses the property name
     * timeAboveThreshold as its key.
     */
    val timeAboveThreshold: Float

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoggedActigraphyData> {
        override fun createFromParcel(parcel: Parcel): LoggedActigraphyData {
            return LoggedActigraphyData(parcel)
        }

        override fun newArray(size: Int): Array<LoggedActigraphyData?> {
            return arrayOfNulls(size)
        }
    }
}
