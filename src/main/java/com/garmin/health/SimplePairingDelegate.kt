package com.garmin.health

import android.content.Context
import com.garmin.health.settingssync.FirstSettingsSyncHandler
import java.util.function.Consumer

/**
 * Makes the first settings sync of a device being paired, and sends the device the settings the
 * user chose, or else the product's.
 */
class SimplePairingDelegate : PairingDelegate {
    override fun createSyncHandler(context: Context, syncListener: FileRecorder?, macAddress: String, unitId: Long,
                                   onFirstSyncFinished: Consumer<Boolean>?, pairingDelegate: PairingDelegate): SettingsSyncHandler =
        FirstSettingsSyncHandler(context, syncListener, macAddress, unitId, onFirstSyncFinished, pairingDelegate)

    override fun shouldSendStoredSettings(macAddress: String): Boolean =
        DeviceServices.deviceManager().getSetDeviceSettingsManager(macAddress)?.hasStoredSettings == true

    override fun sendStoredSettings(macAddress: String) {
        DeviceServices.deviceManager().getSetDeviceSettingsManager(macAddress)?.sendStoredSettings()
    }

    override fun sendSettings(macAddress: String, unitId: Long) {
        DeviceServices.getConnectedDevice(macAddress)?.let { PermissionConfigUtil.sendSettings(it) }
    }
}
