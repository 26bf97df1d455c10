package com.garmin.health

import android.os.Parcel
import java.time.LocalDateTime
import java.time.ZoneOffset

/**
 * Writes a date-time to a parcel and reads it back, to the nanosecond: its epoch second (taken
 * as UTC) and its nanosecond.
 */
object ParcelableDateTimes {
    fun writeLocalDateTime(parcel: Parcel, dateTime: LocalDateTime) {
        parcel.writeLong(dateTime.toEpochSecond(ZoneOffset.UTC))
        parcel.writeInt(dateTime.nano)
    }

    fun readLocalDateTime(parcel: Parcel): LocalDateTime =
        LocalDateTime.ofEpochSecond(parcel.readLong(), parcel.readInt(), ZoneOffset.UTC)
}
