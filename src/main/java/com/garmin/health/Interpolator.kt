package com.garmin.health

import java.time.Duration
import java.time.LocalDateTime

/**
 * Resamples a time series on a regular grid by linear interpolation.
 */
class Interpolator {
    /**
     * Gives the series' values every [interval] milliseconds from its first sample, each made
     * from the two samples around it, up to its last sample. No value is made between two samples
     * more than [maxGap] milliseconds apart: the grid starts again at the later one.
     *
     * @param values the samples, in time order
     * @return the values on the grid, or null for no samples
     */
    fun interpolate(
        values: List<Pair<LocalDateTime, Double>>,
        interval: Int,
        maxGap: Double
    ): List<Pair<LocalDateTime, Double>>? {
        if (values.isEmpty()) {
            return null
        }
        require(interval > 0) { "The interval must be positive" }
        val step = Duration.ofMillis(interval.toLong())
        val result: MutableList<Pair<LocalDateTime, Double>> = mutableListOf()
        var time = values[0].first
        for (i in 0 until values.size - 1) {
            val (start, startValue) = values[i]
            val (end, endValue) = values[i + 1]
            val span = Duration.between(start, end).toNanos().toDouble()
            if (span / 1_000_000 > maxGap) {
                if (time == start) {
                    result.add(values[i])
                }
                time = end
                continue
            }
            while (time < end) {
                val fraction = Duration.between(start, time).toNanos() / span
                result.add(Pair(time, startValue + (endValue - startValue) * fraction))
                time = time.plus(step)
            }
        }
        if (time == values.last().first) {
            result.add(values.last())
        }
        return result
    }
}
