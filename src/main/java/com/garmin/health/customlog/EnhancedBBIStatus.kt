/*
 * Maps EnhancedBBIStatus values to the ints 0, 1 and 2 and back, while Gson reads them from the
 * lowConfidence, highConfidence and gap keys.
 */
package com.garmin.health.customlog

import com.google.gson.annotations.SerializedName

enum class EnhancedBBIStatus {
    @SerializedName("lowConfidence") LOW_CONFIDENCE,
    @SerializedName("highConfidence") HIGH_CONFIDENCE,
    @SerializedName("gap") GAP;

    companion object {
        fun bbiQualityToInt(quality: EnhancedBBIStatus): Int {
            return when (quality) {
                LOW_CONFIDENCE -> 0
                HIGH_CONFIDENCE -> 1
                GAP -> 2
            }
        }

        /**
         * Any int other than 0 or 1, and also null, falls back to GAP, so unknown codes never
         * throw.
         */
        fun intTOBBIQuality(quality: Int?): EnhancedBBIStatus {
            return when (quality) {
                0 -> LOW_CONFIDENCE
                1 -> HIGH_CONFIDENCE
                else -> GAP
            }
        }
    }
}
