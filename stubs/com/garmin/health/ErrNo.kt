package com.garmin.health

/**
 * Stand-in for the native reader of the C errno after a failed USB transfer: Java cannot reach
 * errno, so it reports 0 and says it is unknown.
 */
object ErrNo {
    val errno: Int
        get() = 0

    val errstr: String
        get() = "errno unavailable"
}
