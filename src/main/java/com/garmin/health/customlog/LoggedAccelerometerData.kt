/*
 * Represents one accelerometer reading tagged with the address of the device that collected it,
 * built from explicit values, from a RawAccelerometerSample, or from a Parcel. The companion
 * recreates instances from parcels and also resamples a list of readings. It splits them into
 * per-axis time series, interpolates each series separately, then zips the results back into
 * readings. Equality compares timestamps at millisecond resolution in UTC rather than using full
 * LocalDateTime equality.
 */
package com.garmin.health.customlog

import android.os.Parcel
import android.os.Parcelable
import com.garmin.health.Interpolator
import com.garmin.health.ListInterpolator
import com.garmin.health.ParcelableDateTimes
import com.garmin.health.database.dtos.RawAccelerometerSample
import com.google.gson.annotations.SerializedName
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlin.math.roundToInt

/**
 * DTO for logged accelerometer data
 * Unlike [RawAccelerometerSample], it has the mac address of the device that collected it,
 * and it has extra serialized name data
 */
class LoggedAccelerometerData : Parcelable {

    /**
     * Mac address of device to show what device collected the logged data
     */
    @SerializedName("mac_address") val macAddress: String
    @SerializedName("timestamp") val timestamp: LocalDateTime
    @SerializedName("xValue") val xValue: Float
    @SerializedName("yValue") val yValue: Float
    @SerializedName("zValue") val zValue: Float

    /**
     * Reads the fields in the same order that writeToParcel writes them, and a null string becomes
     * an empty address.
     */
    constructor(`in`: Parcel) {
        macAddress = `in`.readString() ?: ""
        timestamp = ParcelableDateTimes.readLocalDateTime(`in`)
        xValue = `in`.readFloat()
        yValue = `in`.readFloat()
        zValue = `in`.readFloat()
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> {
                return true
            }
            other !is LoggedAccelerometerData -> {
                return false
            }
            macAddress != other.macAddress -> {
                return false
            }
            // Timestamps count as equal when their UTC epoch milliseconds match, so readings that
            // differ only below one millisecond compare equal.
            timestamp.toInstant(ZoneOffset.UTC).toEpochMilli() != other.timestamp.toInstant(ZoneOffset.UTC).toEpochMilli() -> {
                return false
            }
            xValue != other.xValue -> {
                return false
            }
            yValue != other.yValue -> {
                return false
            }
            else -> {
                return zValue == other.zValue
            }
        }
    }

    override fun hashCode(): Int {
        var result = macAddress.hashCode()
        result = 31 * result + timestamp.hashCode()
        // Each axis value is rounded to the nearest Int before it is mixed into the hash.
        result = 31 * result + xValue.roundToInt()
        result = 31 * result + yValue.roundToInt()
        result = 31 * result + zValue.roundToInt()
        return result
    }

    constructor(
        macAddress: String,
        dateTime: LocalDateTime,
        xValue: Float,
        yValue: Float,
        zValue: Float
    ) {
        this.macAddress = macAddress
        this.timestamp = dateTime
        this.xValue = xValue
        this.yValue = yValue
        this.zValue = zValue
    }

    /**
     * Convenience Constructor in order to map the [RawAccelerometerSample] class from the
     * database into a mappable class to Gson
     * Maps [RawAccelerometerSample.timestampMs] and [RawAccelerometerSample.millisecondFraction] into [timestamp]
     */
    constructor(
        macAddress: String,
        rawAccelerometerSample: RawAccelerometerSample
    ) {
        this.macAddress = macAddress
        // Splits the millisecond timestamp into whole seconds and a nanosecond remainder that
        // includes the fractional millisecond. For timestampMs 1234567 and a fraction of 0.25,
        // this gives 1234 seconds and (567 + 0.25) × 1,000,000 = 567,250,000 nanoseconds, read as
        // UTC.
        this.timestamp =
            LocalDateTime.ofEpochSecond(
                (rawAccelerometerSample.timestampMs / 1000),
                ((rawAccelerometerSample.timestampMs % 1000 + rawAccelerometerSample.millisecondFraction) * 1000000).toInt(), // timestampMs + fraction is milliseconds, so convert to nanos
                ZoneOffset.UTC
            )

        // Missing axis values become -1.0f because these fields are non-null.
        this.xValue = rawAccelerometerSample.x ?: -1.0f
        this.yValue = rawAccelerometerSample.y ?: -1.0f
        this.zValue = rawAccelerometerSample.z ?: -1.0f
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(macAddress)
        // The timestamp is written through ParcelableDateTimes, and readLocalDateTime in the
        // Parcel constructor must read it at this same position.
        ParcelableDateTimes.writeLocalDateTime(dest, timestamp)
        dest.writeFloat(xValue)
        dest.writeFloat(yValue)
        dest.writeFloat(zValue)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoggedAccelerometerData>, ListInterpolator {
        /**
         * Returns null for a null list, and the address of the first reading is applied to every
         * output reading. An empty list, or an element that is not LoggedAccelerometerData, makes
         * the index or the cast throw, and that exception is rethrown wrapped in a generic
         * Exception.
         */
        override fun interpolateList(
            values: List<*>?,
            interpolationInterval: Int,
            maxGap: Double
        ): List<LoggedAccelerometerData?>? {
            val interpolator = Interpolator()
            if (values == null) {
                return null
            }
            try {
                val macAddress = (values[0] as LoggedAccelerometerData).macAddress
                val xPair: MutableList<Pair<LocalDateTime, Double>> = ArrayList()
                val yPair: MutableList<Pair<LocalDateTime, Double>> = ArrayList()
                val zPair: MutableList<Pair<LocalDateTime, Double>> = ArrayList()

                // Each reading adds one (timestamp, value) pair to each of the three axis lists,
                // so the lists stay aligned by index.
                values.stream().forEach { addSamplePairs(xPair, yPair, zPair, it as LoggedAccelerometerData) }
                val xInterpolated = interpolator.interpolate(
                    xPair,
                    interpolationInterval,
                    maxGap
                )
                val yInterpolated = interpolator.interpolate(
                    yPair,
                    interpolationInterval,
                    maxGap
                )
                val zInterpolated = interpolator.interpolate(
                    zPair,
                    interpolationInterval,
                    maxGap
                )

                val returnList: MutableList<LoggedAccelerometerData> = mutableListOf()
                // If any axis comes back null, the result is an empty list. Otherwise the output
                // is indexed over the x result, taking timestamps from x and pairing y and z
                // values by the same index.
                if (xInterpolated != null && yInterpolated != null && zInterpolated != null) {
                    for (i in xInterpolated.indices) {
                        returnList.add(
                            LoggedAccelerometerData(
                                macAddress,
                                xInterpolated[i].first,
                                xInterpolated[i].second.toFloat(),
                                yInterpolated[i].second.toFloat(),
                                zInterpolated[i].second.toFloat()
                            )
                        )
                    }
                }
                return returnList
            } catch (e: Exception) {
                throw Exception("Could not interpolate values that were passed in." , e)
            }
        }

        override fun createFromParcel(parcel: Parcel): LoggedAccelerometerData {
            return LoggedAccelerometerData(parcel)
        }

        override fun newArray(size: Int): Array<LoggedAccelerometerData?> {
            return arrayOfNulls(size)
        }


        /**
         * Widens each Float axis value to Double for the interpolator.
         */
        private fun addSamplePairs(
            xPair: MutableList<Pair<LocalDateTime, Double>>,
            yPair: MutableList<Pair<LocalDateTime, Double>>,
            zPair: MutableList<Pair<LocalDateTime, Double>>,
            data: LoggedAccelerometerData
        ) {
            xPair.add(Pair<LocalDateTime, Double>(data.timestamp, data.xValue.toDouble()))
            yPair.add(Pair<LocalDateTime, Double>(data.timestamp, data.yValue.toDouble()))
            zPair.add(Pair<LocalDateTime, Double>(data.timestamp, data.zValue.toDouble()))
        }
    }
}
