package com.garmin.health

import com.garmin.device.pairing.setup.HandshakeOptions
import java.io.ByteArrayOutputStream

/**
 * Sends a device the settings its product's handshake options give, each as [id, 0 or 1].
 */
class SettingsHandshake(private val device: ConnectedDevice, private val options: HandshakeOptions) {
    private val applied = HashMap<Int, Boolean>()

    /** Sets one setting to the value given, whatever the options say. */
    fun applySetting(key: Int, value: Boolean) {
        applied[key] = value
    }

    fun send() {
        send(device, options.settingIds.associateWith { applied[it] ?: valueOf(it) })
    }

    /** A fixed setting keeps its value; one that respects permissions is on while the app holds them. */
    private fun valueOf(id: Int): Boolean = when (options.getSetting(id)!!.permissionMode) {
        HandshakeOptions.PermissionMode.ALWAYS_ON -> true
        HandshakeOptions.PermissionMode.ALWAYS_OFF -> false
        HandshakeOptions.PermissionMode.RESPECT_PERMISSION ->
            isFeatureEnabled(id, options) && DeviceServices.permissionManager().checkPermission(device, id)
    }

    companion object {
        /** The GFDI message that carries device settings. */
        const val MESSAGE_TYPE = 5026
        const val SMART_NOTIFICATIONS = 1
        const val INCOMING_CALLS = 2
        const val PULSE_OX = 3
        const val BLOOD_PRESSURE = 4
        const val HR_ALERTS = 5

        @JvmStatic
        fun isFeatureEnabled(feature: Int, options: HandshakeOptions): Boolean = options.getSetting(feature)?.enabled == true

        internal fun send(device: ConnectedDevice, settings: Map<Int, Boolean>) {
            val payload = ByteArrayOutputStream()
            settings.forEach { (id, on) -> payload.write(id); payload.write(if (on) 1 else 0) }
            device.messenger.sendRequest(MESSAGE_TYPE, payload.toByteArray())
        }
    }
}
