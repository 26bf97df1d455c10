package com.garmin.device.pairing.setup

/**
 * The settings a host gives a product in the pairing handshake, by setting id.
 */
class HandshakeOptions(private val settings: Map<Int, Setting>) {
    /** Whether a setting follows the app's permissions, or is fixed. */
    enum class PermissionMode { RESPECT_PERMISSION, ALWAYS_ON, ALWAYS_OFF }

    /**
     * @param enabled the setting's value, or null when the product leaves it to the device
     */
    class Setting(val permissionMode: PermissionMode, val enabled: Boolean?)

    val settingIds: Set<Int> get() = settings.keys

    fun getSetting(id: Int): Setting? = settings[id]
}
