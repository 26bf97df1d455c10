/*
 * Stores and queries enhanced BBI log records by device address and time range. The generic
 * log-source calls getLogs and countLogs default to queryBbiLogs and countBbiLogs. An implementer
 * therefore supplies only the BBI-specific methods, and populateResult fills a result through
 * getLogs.
 */
package com.garmin.health

import com.garmin.health.customlog.LegacyLoggingResult
import com.garmin.health.database.dtos.EnhancedBBIDto

interface BbiLogDao : LogDataSource<EnhancedBBIDto> {
    /**
     * Passes the address and range straight through, so queryBbiLogs alone decides whether the
     * bounds are inclusive.
     */
    override fun getLogs(macAddress: String, startMs: Long, endMs: Long): List<EnhancedBBIDto> =
        queryBbiLogs(macAddress, startMs, endMs)

    fun getAllBbiLogs(): List<EnhancedBBIDto>

    fun insertBbiLog(enhancedBBILogs: EnhancedBBIDto)

    fun insertBbiLogs(enhancedBBILogs: Collection<EnhancedBBIDto>)

    fun queryBbiLogs(macAddress: String, startTimestamp: Long, endTimestamp: Long): List<EnhancedBBIDto>

    override fun countLogs(macAddress: String, startMs: Long, endMs: Long): Int =
        countBbiLogs(macAddress, startMs, endMs)

    /**
     * Overwrites any list already in result, and goes through getLogs, so overriding
     * getLogs also changes what lands here.
     */
    override fun populateResult(result: LegacyLoggingResult, macAddress: String, startMs: Long, endMs: Long) {
        result.enhancedBBIList = getLogs(macAddress, startMs, endMs)
    }

    fun countBbiLogs(macAddress: String, startTimestamp: Long, endTimestamp: Long): Int

    fun deleteBbiLogsInRange(
        address: String,
        startTimestamp: Long,
        endTimestamp: Long
    )

    fun deleteAll()
}
