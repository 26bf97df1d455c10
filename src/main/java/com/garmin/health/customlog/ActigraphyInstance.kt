package com.garmin.health.customlog

import com.google.gson.annotations.SerializedName

/**
 * Proxy enum for the Actigraphy Instances available on the device
 */
enum class ActigraphyInstance(val instance: Short) {
    @SerializedName("actigraphy1") ACTIGRAPHY_1(1),
    @SerializedName("actigraphy2") ACTIGRAPHY_2(2),
    @SerializedName("actigraphy3") ACTIGRAPHY_3(3);

    companion object {
        /**
         * Take in an [instance] as an Integer, and convert it to a value in ActigraphyInstance.
         * The value of instance will correspond with the [enum]'s value of instance.
         *
         * @param instance Int value that will be converted into a [ActigraphyInstance]
         */
        fun getInstanceFromInt(instance: Int): ActigraphyInstance {
            // Only 1, 2 and 3 map to an instance. Anything else, including 0, throws
            // IllegalArgumentException.
            return when (instance) {
                1 -> ACTIGRAPHY_1
                2 -> ACTIGRAPHY_2
                3 -> ACTIGRAPHY_3
                else -> throw IllegalArgumentException("Integer is out of range.  Range is 0-4.")
            }
        }

        /**
         * Take an [ActigraphyInstance] enum value, and convert it into it's corresponding integer
         *
         * @param instance enum value containing an [ActigraphyInstance] that will be converted into its corresponding [Int]
         */
        fun getIntFromInstance(instance: ActigraphyInstance): Int {
            // Returns the same number as the enum's instance field, so this and getInstanceFromInt
            // undo each other.
            return when (instance) {
                ACTIGRAPHY_1 -> 1
                ACTIGRAPHY_2 -> 2
                ACTIGRAPHY_3 -> 3
            }
        }
    }

}
