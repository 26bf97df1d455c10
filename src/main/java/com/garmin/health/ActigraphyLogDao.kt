/*
 * Exposes stored actigraphy records as a LogDataSource: the generic count and fetch calls forward
 * to the abstract range queries, and populateResult puts the fetched records into a
 * LegacyLoggingResult. Implementations also supply reading all records, deleting by address or by
 * address and instance within a time range, clearing and inserting.
 */
package com.garmin.health

import com.garmin.health.customlog.LegacyLoggingResult
import com.garmin.health.database.dtos.ActigraphyDto

interface ActigraphyLogDao : LogDataSource<ActigraphyDto> {

    override fun countLogs(macAddress: String, startMs: Long, endMs: Long): Int =
        countLogsBetween(
            macAddress,
            startMs,
            endMs
        )

    override fun getLogs(macAddress: String, startMs: Long, endMs: Long): List<ActigraphyDto> =
        getLogsBetween(
            macAddress,
            startMs,
            endMs
        )

    override fun populateResult(
        result: LegacyLoggingResult,
        macAddress: String,
        startMs: Long,
        endMs: Long
    ) {
        // Goes through getLogs rather than getLogsBetween, so an override of getLogs changes what
        // is stored here.
        result.actigraphyList = getLogs(macAddress, startMs, endMs)
    }

    fun getAllLogs(): List<ActigraphyDto>

    fun countLogsBetween(macAddress: String, startMs: Long, endMs: Long): Int

    fun getLogsBetween(macAddress: String, startMs: Long, endMs: Long): List<ActigraphyDto>

    fun deleteLogs(address: String, startTimestamp: Long, endTimestamp: Long)

    fun deleteLogsForInstance(
        address: String,
        instanceValue: Int,
        startTimestamp: Long,
        endTimestamp: Long
    )

    fun clearAll()

    fun insertLog(actigraphyLogs: ActigraphyDto)

    fun insertLogs(actigraphyLogs: Collection<ActigraphyDto>)
}
