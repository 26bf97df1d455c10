package com.garmin.device.sharing.management.dtos

/**
 * A device another app on the phone paired, with what is needed to connect to it.
 */
data class SharedDeviceInfo(
    val unitId: Long,
    val macAddress: String?,
    val productNbr: String?,
    val softwareVersion: String?,
    val imagePrefix: String?,
    val partNumber: String?,
    val displayName: String?,
    val unpairedAt: String?,
    /** 1 for Bluetooth LE, 2 for Bluetooth Classic. */
    val connectionType: Int,
    val imagePath: String?,
    val friendlyName: String?,
    val authInfo: List<String?>
) {
    class Builder {
        var unitId = 0L
        var macAddress: String? = null
        var productNbr: String? = null
        var softwareVersion: String? = null
        var imagePrefix: String? = null
        var partNumber: String? = null
        var displayName: String? = null
        var unpairedAt: String? = null
        var connectionType = 0
        var imagePath: String? = null
        private var friendlyName: String? = null
        private var authInfo: List<String?> = emptyList()

        fun setAuthInfo(first: String?, second: String?, third: String?) {
            authInfo = listOf(first, second, third)
        }

        fun setFriendlyName(name: String?) {
            friendlyName = name
        }

        fun build() = SharedDeviceInfo(unitId, macAddress, productNbr, softwareVersion, imagePrefix, partNumber,
            displayName, unpairedAt, connectionType, imagePath, friendlyName, authInfo)
    }
}

/** How a shared device is connected now. */
class ConnectionInfoDto
