package com.garmin.health

import com.garmin.device.sharing.management.dtos.ConnectionInfoDto
import com.garmin.device.sharing.management.dtos.SharedDeviceInfo

/**
 * Where the devices that another app on the phone already paired are found.
 */
interface DeviceInfoRetriever {
    fun updateConnectionInfo(deviceId: Long, connInfo: ConnectionInfoDto)

    /**
     * @param deviceTypes product numbers, or none for every product
     * @param connectionTypes 1 for Bluetooth LE, 2 for Bluetooth Classic
     */
    fun getKnownDevices(deviceTypes: Collection<String?>, connectionTypes: Collection<Int>): Collection<SharedDeviceInfo>
}

/** Apps the SDK works beside. */
enum class CompanionApp(val packageName: String) {
    GCM("com.garmin.android.apps.connectmobile")
}
