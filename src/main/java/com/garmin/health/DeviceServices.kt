package com.garmin.health

import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.ConcurrentHashMap

/**
 * A device connected for messages: where to send them, and what it is once it said so.
 */
class ConnectedDevice(val macAddress: String, val messenger: GfdiMessenger) {
    @Volatile
    var productNumber = 0
    @Volatile
    var unitId = 0L

    override fun toString() = "ConnectedDevice($macAddress, product $productNumber)"
}

/**
 * The services of each connected device: its message handlers, the system events it is told, its
 * settings and its file transfers.
 */
object DeviceServices {
    /** What the host offers the devices: 3, it asks for a sync once the handshake is complete. */
    @JvmField
    val HOST_CONFIGURATION: Set<Int> = setOf(3)

    private class Connection(val device: ConnectedDevice, val handlers: List<SyncHandler>,
                             val events: SystemEventCompat, val settings: SetDeviceSettingsManager)

    private val connections = ConcurrentHashMap<String, Connection>()

    /**
     * Connects the SDK's handlers and those of the device's sync session to the device, and gives
     * the device its setup, sync and file-transfer capabilities. A device told connected again over
     * the same link keeps them, and the requests they wait on.
     */
    @JvmStatic
    fun connect(macAddress: String, info: ConnectedDeviceInfo, messenger: GfdiMessenger, sessionHandlers: List<SyncHandler>) {
        if (connections[macAddress]?.device?.messenger === messenger) return
        disconnect(macAddress)
        val sender = SystemEventSender(HOST_CONFIGURATION)
        sender.listener = sessionHandlers.filterIsInstance<RequestRouter>().firstOrNull()
        val handlers = listOf(sender, OutOfBandPasskeyHandler(PairingManager.getInstance())) + sessionHandlers
        handlers.forEach { it.onConnected(info, messenger) }
        val device = ConnectedDevice(macAddress, messenger)
        val events = SystemEventCompat(sender, macAddress)
        connections[macAddress] = Connection(device, handlers, events, SetDeviceSettingsManager(device))
        val locator = ServiceLocator.getInstance()
        locator.registerCapability(macAddress, SyncStatusReporter::class.java, SyncStatusReporter { events.onSyncMilestone(it) })
        locator.registerCapability(macAddress, SetupCapability::class.java,
            SetupCapability { events.onSetupMilestone(SetupMilestone.FINISHED_WITH_SUCCESS) })
        locator.registerCapability(macAddress, FileTransferService::class.java, FileTransferService(messenger))
    }

    /** What the device is, once it told. */
    @JvmStatic
    fun identify(record: DeviceInfoRecord) {
        connections[record.macAddress]?.device?.let {
            it.productNumber = record.productNumber
            it.unitId = record.unitId
        }
    }

    @JvmStatic
    fun disconnect(macAddress: String) {
        connections.remove(macAddress)?.handlers?.forEach { it.onDisconnected(macAddress) }
    }

    @JvmStatic
    fun getConnectedDevice(macAddress: String): ConnectedDevice? = connections[macAddress]?.device

    /** What tells the device of system events, while it is connected. */
    internal fun systemEvents(macAddress: String): SystemEventCompat? = connections[macAddress]?.events

    /**
     * Asks the connected device for a sync, through its sync session's router.
     *
     * @return the types of the files the device names
     */
    @JvmStatic
    fun requestSync(macAddress: String): ListenableFuture<Set<Int>> {
        val router = connections[macAddress]?.handlers?.filterIsInstance<RequestRouter>()?.firstOrNull()
        return (router ?: throw IllegalStateException("$macAddress has no sync session")).requestSync()
    }

    /** Tells the device its pairing handshake is complete. */
    @JvmStatic
    fun handshakeComplete(macAddress: String) {
        systemEvents(macAddress)?.sendSystemEvent(SystemEvent.HANDSHAKE_COMPLETE)
    }

    /** Permissions are checked where notification access exists (Android 4.3 on). */
    @JvmStatic
    fun needsPermissionCheck() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2

    @JvmStatic
    fun permissionManager() = PermissionManager

    @JvmStatic
    fun deviceManager() = this

    /** @return the settings of the connected device */
    fun getSetDeviceSettingsManager(macAddress: String): SetDeviceSettingsManager? = connections[macAddress]?.settings
}

/**
 * Whether the app holds what a device setting needs.
 */
object PermissionManager {
    /**
     * @return for smart notifications, whether the app may read the phone's notifications; other
     * settings need nothing
     */
    fun checkPermission(device: ConnectedDevice, setting: Int): Boolean {
        if (setting != SettingsHandshake.SMART_NOTIFICATIONS) return true
        val context = CompanionUtils.getContext()
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)
    }
}

/**
 * The user's settings for one device: sent to it, and kept to send again.
 */
class SetDeviceSettingsManager(private val device: ConnectedDevice) {
    @Volatile
    private var stored: Map<Int, Boolean>? = null

    val hasStoredSettings: Boolean get() = stored != null

    fun sendSettings(smartNotifications: Boolean, incomingCalls: Boolean, pulseOx: Boolean, bloodPressure: Boolean, hrAlerts: Boolean) {
        stored = mapOf(SettingsHandshake.SMART_NOTIFICATIONS to smartNotifications, SettingsHandshake.INCOMING_CALLS to incomingCalls,
            SettingsHandshake.PULSE_OX to pulseOx, SettingsHandshake.BLOOD_PRESSURE to bloodPressure, SettingsHandshake.HR_ALERTS to hrAlerts)
        sendStoredSettings()
    }

    fun sendStoredSettings() {
        stored?.let { SettingsHandshake.send(device, it) }
    }
}
