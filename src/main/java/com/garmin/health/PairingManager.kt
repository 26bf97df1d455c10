package com.garmin.health

import com.garmin.device.datatypes.DeviceProfile
import com.garmin.device.pairing.PairingState
import com.garmin.function.Consumer
import java.util.concurrent.ConcurrentHashMap

/**
 * The devices being paired and those authenticated: it bonds with a device for the pairing step
 * that connects it, keeps the paired devices and the out-of-band keys of their other transport, and
 * tells a device that its pairing started.
 */
class PairingManager private constructor() : AuthDelegate {
    /** Whether paired devices are also kept here. */
    class Settings {
        @Volatile
        var isEnabled = true
    }

    /** A paired device, as kept here. */
    data class SavedDevice(val macAddress: String, val modelName: String?, val firmwareVersion: Int,
                           val serialNumber: String?, val unitId: Long)

    private val operations = ConcurrentHashMap<String, BaseDeviceOperation>()
    private val bonded = ConcurrentHashMap.newKeySet<String>()
    private val outOfBandKeys = ConcurrentHashMap<String, ByteArray>()
    private val savedDevices = ConcurrentHashMap<String, SavedDevice>()

    /** The pairing step running for the device, which hears of its connection. */
    fun track(macAddress: String, operation: BaseDeviceOperation) {
        operations[macAddress] = operation
    }

    fun untrack(macAddress: String, operation: BaseDeviceOperation) {
        operations.remove(macAddress, operation)
    }

    /**
     * Bonds with the device, asking for the passkey it shows, and tells the connecting step what the
     * device reported, or that the bond failed.
     */
    fun startAuthentication(device: PairingState) = BackgroundExecutors.shared().execute {
        val operation = operations[device.macAddress] as? BaseConnectOperation
        val record = ServiceLocator.getInstance().connectionManager.pair(device.macAddress, device.passkeyEntry)
        if (record == null) {
            operation?.handleConnectingFailure(ConnectionFailureCode.BOND_REFUSED)
        } else {
            bonded.add(device.macAddress)
            device.isAuthenticated = true
            DeviceServices.identify(record)
            operation?.onDeviceDetails(ConnectionEvent(DeviceProfile(record)))
        }
    }

    /** @return true when the device is bonded or saved here, or a key of it came over its other transport */
    fun isAuthenticated(macAddress: String): Boolean =
        macAddress in bonded || savedDevices.containsKey(macAddress) || outOfBandKeys.containsKey(macAddress)

    override fun onOutOfBandKeyReceived(macAddress: String, key: ByteArray) {
        outOfBandKeys[macAddress] = key
    }

    fun saveDevice(macAddress: String, modelName: String?, firmwareVersion: Int, serialNumber: String?, unitId: Long) {
        savedDevices[macAddress] = SavedDevice(macAddress, modelName, firmwareVersion, serialNumber, unitId)
    }

    fun getSavedDevice(macAddress: String): SavedDevice? = savedDevices[macAddress]

    /** Tells the device its pairing started; the callback gets the device's answer. */
    fun sendStartedMilestone(macAddress: String, callback: Consumer<Int>?) {
        DeviceServices.systemEvents(macAddress)?.onPairMilestone(SetupMilestone.STARTED, callback)
    }

    companion object {
        private val INSTANCE = PairingManager()
        private val SETTINGS = Settings()

        @JvmStatic
        fun getInstance() = INSTANCE

        @JvmStatic
        fun getSettings() = SETTINGS
    }
}
