package com.garmin.health.database.dtos

/**
 * One logged accelerometer sample: its time in epoch milliseconds plus a fraction of a
 * millisecond, and its reading on each axis, null where the axis was not read.
 */
class RawAccelerometerSample(
    val timestampMs: Long,
    val millisecondFraction: Float,
    val x: Float?,
    val y: Float?,
    val z: Float?
)
