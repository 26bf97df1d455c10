/*
 * Carries actigraphy thresholds, a list of IIR filter coefficient sets and a filter-order flag,
 * built from Gson input, from a protobuf config message, or blank. Parcelling writes three ints,
 * then the typed filter list, then a tri-state int, and the private Parcel constructor must read
 * them back in exactly that order.
 */
package com.garmin.health.customlog

import android.os.Parcel
import android.os.Parcelable
import com.garmin.health.proto.HSAProto
import com.google.gson.annotations.SerializedName

/**
 * DTO for actigraphy configurations
 */
class ActigraphyConfiguration(
    @SerializedName("zero_crossing_threshold") val zeroCrossingThreshold: Int?,
    @SerializedName("time_above_threshold") val timeAboveThreshold_threshold: Int?,
    @SerializedName("energy_threshold") val energyThreshold: Int?,
    /**
     * Specifications of the generic IIR filters
     */
    @SerializedName("iir_filter_specification") val iirFilterSpecificationList: List<IIRFilterSpecification>,
    /**
     * True -> Filter the signal before taking its magnitude
     * False -> Take the magnitude first
     */
    @SerializedName("filter_before_mag") val filterBeforeMagnitude: Boolean?
) : Parcelable {
    /**
     * Null ints travel as Integer.MIN_VALUE, so a threshold that really equals Integer.MIN_VALUE
     * comes back as null, and a missing filter list becomes an empty list.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt().let { if (it == Integer.MIN_VALUE) null else it }, // cant have null as a value, so MIN_VALUE is null
        parcel.readInt().let { if (it == Integer.MIN_VALUE) null else it },
        parcel.readInt().let { if (it == Integer.MIN_VALUE) null else it },
        parcel.createTypedArrayList(IIRFilterSpecification) ?: ArrayList(),
        when (parcel.readInt()) {
            0 -> false
            1 -> true
            else -> null // -1 => null same for bool
        }
    )

    // Blank configuration: all thresholds null and no filters
    private constructor(
    ) : this(
        null,
        null,
        null,
        listOf(),
        null
    )

    /**
     * Copies the three thresholds and filterBeforeMag straight from the message and turns each
     * proto filter into an IIRFilterSpecification with its a1, a2, b0, b1 and b2 coefficients.
     */
    constructor(
        actigraphyConfig: HSAProto.HSAActigraphyConfig,
    ) : this(
        actigraphyConfig.zcrossThresholdMg,
        actigraphyConfig.tatThresholdMg,
        actigraphyConfig.energyThresholdMg,
        actigraphyConfig.filterList.map { IIRFilterSpecification(it.a1, it.a2, it.b0, it.b1, it.b2) },
        actigraphyConfig.filterBeforeMag
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(zeroCrossingThreshold ?: Integer.MIN_VALUE)
        parcel.writeInt(timeAboveThreshold_threshold ?: Integer.MIN_VALUE)
        parcel.writeInt(energyThreshold ?: Integer.MIN_VALUE)
        parcel.writeTypedList(iirFilterSpecificationList)
        // The nullable Boolean is encoded as -1 for null, 1 for true and 0 for false, and the
        // reader maps any value other than 0 or 1 to null.
        parcel.writeInt(if (filterBeforeMagnitude == null) -1 else if (filterBeforeMagnitude) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ActigraphyConfiguration> {
        fun createBlankActigraphyConfiguration(): ActigraphyConfiguration = ActigraphyConfiguration()

        override fun createFromParcel(parcel: Parcel): ActigraphyConfiguration {
            return ActigraphyConfiguration(parcel)
        }

        override fun newArray(size: Int): Array<ActigraphyConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
