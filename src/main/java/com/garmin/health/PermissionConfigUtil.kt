/*
 * Looks up per-product handshake options in DeviceNameMap and uses them to send device settings
 * and answer permission queries. The sending paths launch SettingsHandshake work on GlobalScope
 * with the IO dispatcher and return at once. isPermissionGranted and sendSettingsForMac instead
 * block the caller with runBlocking until their work finishes. Unknown product numbers are logged
 * and ignored, or make getFeatureSetting return null.
 */
package com.garmin.health

import com.garmin.device.pairing.setup.HandshakeOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.jvm.JvmStatic

object PermissionConfigUtil {
    private val logger = AppLogger.getLogger("ConfigurePermissionsUtil")
    @JvmStatic
    fun sendSettings(device: ConnectedDevice) {
        // The product number is converted to a string because the map is looked up by string key.
        val options = (DeviceNameMap.BY_PRODUCT_NUMBER[
            device.productNumber.toString()
        ])?.handshakeOptions
        if (options == null) {
            logger.warn("sendSettings called with unknown device: $device")
            return
        }
        // Fire-and-forget: the caller is not told when or whether the send completes.
        GlobalScope.launch(Dispatchers.IO) {
            SettingsHandshake(device, options).send()
        }
    }

    @JvmStatic
    fun getFeatureSetting(deviceProductNumber: String, feature: Int): Boolean? {
        val options = DeviceNameMap.BY_PRODUCT_NUMBER[
            deviceProductNumber
        ]?.handshakeOptions
        // Returns null rather than false for an unknown product, so callers can tell missing
        // options apart from a disabled feature.
        return if (options != null) SettingsHandshake.isFeatureEnabled(feature, options) else null
    }

    @JvmStatic
    fun isPermissionGranted(device: ConnectedDevice): Boolean {
        val handshakeOptions = DeviceNameMap.BY_PRODUCT_NUMBER[
            device.productNumber.toString()
        ]?.handshakeOptions
        // Setting key 1 is read here, and the same key is passed to checkPermission below.
        val setting = handshakeOptions?.getSetting(1)

        // A missing setting, including one for an unknown device, is handled like
        // RESPECT_PERMISSION. When no permission check is needed, RESPECT_PERMISSION falls through
        // to the enabled flag and then to true.
        return if ((setting == null || setting.permissionMode == HandshakeOptions.PermissionMode.RESPECT_PERMISSION) && DeviceServices.needsPermissionCheck()) {
            // Blocks the calling thread until the permission manager answers.
            runBlocking(Dispatchers.IO) {
                DeviceServices.permissionManager().checkPermission(
                    device,
                    1
                )
            }
        } else when {
            setting?.permissionMode == HandshakeOptions.PermissionMode.ALWAYS_ON -> true
            setting?.permissionMode == HandshakeOptions.PermissionMode.ALWAYS_OFF -> false
            // Example: a RESPECT_PERMISSION setting with enabled false, when no check is needed,
            // returns false here.
            setting?.enabled != null -> setting.enabled!!
            else -> true
        }
    }

    @Deprecated("All settings should be sent in single message")
    @JvmStatic
    fun updateSetting(device: ConnectedDevice, settingKey: Int, settingValue: Boolean) {
        val options = (DeviceNameMap.BY_PRODUCT_NUMBER[
            device.productNumber.toString()
        ])?.handshakeOptions
        if (options == null) {
            logger.warn("updateSetting called with unknown device: $device")
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            // The setting is applied before send so that it is part of the outgoing message.
            SettingsHandshake(device, options).run {
                applySetting(settingKey, settingValue)
                send()
            }
        }
    }

    @JvmStatic
    fun sendSettingsForMac(
        macAddress: String,
        smartNotifications: Boolean, incomingCalls: Boolean,
        pulseOx: Boolean,
        bloodPressure: Boolean,
        hrAlerts: Boolean,
    ) = runBlocking<Unit> {
        val setDeviceSettingsManager =
            DeviceServices.deviceManager().getSetDeviceSettingsManager(
                macAddress
            )
        // Returns without sending when the device manager has no settings manager for this MAC.
        if (setDeviceSettingsManager == null) {
            logger.warn("sendSettings called but no SetDeviceSettingsManager found for $macAddress")
            return@runBlocking
        }

        setDeviceSettingsManager.sendSettings(
            smartNotifications,
            incomingCalls,
            pulseOx,
            bloodPressure,
            hrAlerts
        )
    }
}
