package com.garmin.health

import com.garmin.device.datatypes.DeviceProfile

/**
 * Connection change event on a GFDI connection.
 */
data class ConnectionEvent(val profile: DeviceProfile) {
    /**
     * The address for the device for which the connection event occurred.
     */
    val macAddress: String
        get() = profile.macAddress

    /**
     * Prints only the profile; macAddress is derived from it anyway.
     */
    override fun toString(): String {
        return "ConnectionEvent[$profile]"
    }
}
