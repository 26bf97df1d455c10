package com.garmin.health

/**
 * An optional int value, shown in hex or as "Unused" when absent.
 */
data class OptionalHexInt(val value: Int?) {

    /**
     * Negative values print as two's complement, so -1 shows as "ffffffff".
     */
    override fun toString(): String {
        return if (value == null) "Unused" else Integer.toHexString(value)
    }

    companion object {
        const val MAX_BIT_INDEX = 31
    }
}
