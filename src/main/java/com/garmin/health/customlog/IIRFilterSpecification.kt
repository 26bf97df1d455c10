/*
 * Holds the five coefficients of one IIR filter, a1, a2, b0, b1 and b2, readable by Gson and
 * passable as a Parcelable, and ActigraphyConfiguration parcels lists of these through its
 * CREATOR.
 */
package com.garmin.health.customlog

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * DTO for IIRFilterSpecifications objects
 */
class IIRFilterSpecification(
    /**
     * a and b coefficients of a generic IIR filter
     */
    @SerializedName("a1") val a1: Float,
    @SerializedName("a2") val a2: Float,
    @SerializedName("b0") val b0: Float,
    @SerializedName("b1") val b1: Float,
    @SerializedName("b2") val b2: Float,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat()
    )

    /**
     * Writes the coefficients in a1, a2, b0, b1, b2 order, and the Parcel constructor reads them
     * back by position, so both must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(a1)
        parcel.writeFloat(a2)
        parcel.writeFloat(b0)
        parcel.writeFloat(b1)
        parcel.writeFloat(b2)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IIRFilterSpecification> {
        override fun createFromParcel(parcel: Parcel): IIRFilterSpecification {
            return IIRFilterSpecification(parcel)
        }

        override fun newArray(size: Int): Array<IIRFilterSpecification?> {
            return arrayOfNulls(size)
        }
    }
}
