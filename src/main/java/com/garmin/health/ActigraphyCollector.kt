/*
 * Turns incoming FIT messages into ActigraphyDto rows tagged with the device's MAC address, and
 * getResults returns the same growing list that onMesg appends to. A message is kept only if its
 * zero-cross count and energy total both differ from SENTINEL_TIMESTAMP and its instance is
 * present and nonzero. For each instance, lastTimestamps holds the start time of the last message
 * kept, so a message is only recorded if it starts later than that.
 */
package com.garmin.health

import com.garmin.health.customlog.ActigraphyInstance
import com.garmin.health.database.dtos.ActigraphyDto
import java.util.concurrent.TimeUnit

/**
 * Receiver of actigraphy data
 */
class ActigraphyCollector(private val macAddress: String) : ActigraphyDataSource<ActigraphyDto>,
    FitMessageListener2 {

    /**
     * Rows in the order they were accepted; nothing here ever clears them.
     */
    private val dtos: MutableList<ActigraphyDto> = mutableListOf()
    /**
     * Start time in milliseconds of the last message accepted for each instance, used to drop
     * repeated or older messages.
     */
    private val lastTimestamps: HashMap<ActigraphyInstance, Long> =
        HashMap()

    override fun getResults(): List<ActigraphyDto> {
        return dtos
    }

    override fun onMesg(mesg: FitMessage2) {
        val zeroCrossCount: Long = mesg.zeroCrossCnt.toLong()
        if (SENTINEL_TIMESTAMP == null || zeroCrossCount != SENTINEL_TIMESTAMP) {
            val energyTotal: Long = mesg.energyTotal
            if (SENTINEL_TIMESTAMP == null || energyTotal != SENTINEL_TIMESTAMP) {
                val actigraphyInstance = mesg.actigraphyInstance ?: return
                // Instance 0 is never recorded.
                if (actigraphyInstance == ZERO_SHORT) {
                    return
                }

                val lastTimestamp =
                    lastTimestamps[ActigraphyInstance.getInstanceFromInt(actigraphyInstance.toInt())]
                val startTimestamp = mesg.timestamp.value
                    .toLong()
                // Converts the seconds timestamp to milliseconds, e.g. 1000 s becomes 1,000,000
                // ms; with a duration of 60 s the end is 1,060,000 ms.
                val startTimestampMillis = TimeUtils.convert(
                    startTimestamp,
                    TimeUnit.SECONDS,
                    TimeUnit.MILLISECONDS
                )
                val endTimestampMillis =
                    startTimestampMillis + TimeUnit.SECONDS.toMillis(
                        mesg.duration.toLong()
                    )

                // Only a strictly later start is accepted: if the last start was 1,000,000 ms, a
                // message starting at 1,000,000 or earlier is dropped.
                if (lastTimestamp != null && lastTimestamp >= startTimestampMillis) {
                    return
                }
                // Records the start before the row is added, so the next message for this instance
                // is checked against it.
                lastTimestamps[ActigraphyInstance.getInstanceFromInt(mesg.actigraphyInstance.toInt())] =
                    startTimestampMillis
                dtos.add(
                    ActigraphyDto(
                        macAddress,
                        startTimestampMillis,
                        endTimestampMillis,
                        mesg.actigraphyInstance.toInt(),
                        mesg.energyTotal.toLong(),
                        mesg.zeroCrossCnt.toInt(),
                        mesg.timeAboveThreshold.toFloat()
                    )
                )
            }
        }
    }

    companion object {
        private val SENTINEL_TIMESTAMP =
            java.lang.Long.decode("0xFFFFFFF0")
        private const val ZERO_SHORT: Short = 0
    }
}
