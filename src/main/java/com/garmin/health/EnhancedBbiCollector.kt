package com.garmin.health

import com.garmin.health.customlog.EnhancedBBIStatus
import com.garmin.health.database.dtos.EnhancedBBIDto
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * Collects enhanced BBI values from FIT messages.
 */
public class EnhancedBbiCollector(private val mMacAddress: String) : ActigraphyDataSource<EnhancedBBIDto>, FitMessageListener {

    val dtos: MutableList<EnhancedBBIDto> = mutableListOf()

    override fun getResults(): List<EnhancedBBIDto> = dtos

    /**
     * Starts at Long.MIN_VALUE so the first message never skips any leading intervals.
     */
    private val lastTimestamp = AtomicLong(Long.MIN_VALUE)

    override fun onMessage(message: FitMessage?) {
        message ?: return
        val timestamp = message.getTimestamp().value.toLong()
        // Seconds plus the millisecond offset, e.g. 100 s and 250 ms give 100250.
        var timestampMs = TimeUtils.convert(timestamp, TimeUnit.SECONDS, TimeUnit.MILLISECONDS) + message.timestampMs
        // Walk through the message and advance the timestamp until we reach
        // the first value this message will contribute to the dtos list
        var firstIndexToProcess = 0
        while (lastTimestamp.get() >= timestampMs && firstIndexToProcess < message.numIntervals) {
            val rr = if (message.numIntervals > 0) message.intervals[firstIndexToProcess] else 0
            timestampMs = timestampMs + rr
            firstIndexToProcess += 1
        }
        // Set before the loop. The first kept value is stamped with this time, and each later one
        // first adds its own 14-bit interval.
        lastTimestamp.set(timestampMs)

        val numRRs = message.numBbiValues
        for (rrIndex in firstIndexToProcess until numRRs) {
            val rawValue = message.getBbiValue(rrIndex)
            // Bit 15 is the type, bit 14 the flag and bits 0-13 the interval, at most 16383.
            val bbiType : Int = rawValue shr 15 // 0 = beat interval, 1 = gap
            val artifact : Int = (rawValue shr 14) and 0x01 // t/f if flag is marked
            val rrValue : Int = rawValue and 0x3fff
            // This continue comes before the timestamp advance, so a flagged gap adds no time.
            if (bbiType == 1 && artifact == 1) {
                // gaps with the flag set are skipped
                continue
            }

            if (rrIndex > firstIndexToProcess) {
                // Past the first value, advance the last timestamp by this interval
                val value = message.getBbiValue(rrIndex) and 0x3fff
                lastTimestamp.addAndGet(value.toLong())
            }
            when (bbiType) {
                0 -> dtos.add(EnhancedBBIDto(mMacAddress, lastTimestamp.get(), rrValue, if (artifact == 1) EnhancedBBIStatus.HIGH_CONFIDENCE.ordinal else EnhancedBBIStatus.LOW_CONFIDENCE.ordinal))
                1 -> dtos.add(EnhancedBBIDto(mMacAddress, lastTimestamp.get(), rrValue, EnhancedBBIStatus.GAP.ordinal))
            }
        }
    }
}
