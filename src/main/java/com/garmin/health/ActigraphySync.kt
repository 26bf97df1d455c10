/*
 * Adapts actigraphy to the license-checked logging file processor: createProcessor makes an
 * ActigraphyCollector for this device's MAC address, registerListeners adds it to the
 * MesgBroadcaster so it gets messages, and populateSyncResult copies getResults() into the sync
 * result.
 */
package com.garmin.health

import com.garmin.health.customlog.LegacyLoggingResult
import com.garmin.health.database.dtos.ActigraphyDto
import com.garmin.health.licensing.LicenseProto

import java.util.TimeZone

internal class ActigraphySync(
    private val mMacAddress: String,
    licenseResults: LicenseChecker,
) : LoggingFeatureFileProcessor<ActigraphyDto, ActigraphyCollector>(
    LicenseProto.LoggingFeature.LOGGING_ACTIGRAPHY,
    licenseResults
) {
    override fun createProcessor(): ActigraphyCollector {
        return ActigraphyCollector(mMacAddress);
    }

    /**
     * Sync id and time zone are both ignored by this processor.
     */
    override fun setSyncId(syncId: Long) {
    }

    override fun setTimeZone(timezone: TimeZone) {
    }

    override fun registerListeners(mesgBroadcaster: MesgBroadcaster, listener: ActigraphyCollector) {
        mesgBroadcaster.addListener(listener)
    }

    override fun populateSyncResult(syncResult: LegacyLoggingResult) {
        syncResult.setActigraphyList(getResults())
    }
}
