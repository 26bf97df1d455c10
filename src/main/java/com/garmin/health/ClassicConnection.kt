package com.garmin.health

import android.bluetooth.BluetoothSocket
import android.content.Context
import java.io.IOException

/**
 * The settings of Bluetooth Classic connections.
 *
 * @param bluetoothClassicSettings whether connections are authenticated and encrypted
 */
data class ConnectionConfig(val bluetoothClassicSettings: Boolean)

/**
 * Told when a Bluetooth Classic connection to a device starts and ends.
 */
interface ConnectionCallback {
    fun onConnected(connection: ClassicConnection)

    fun onDisconnected(connection: ClassicConnection)
}

/**
 * An open Bluetooth Classic connection to a device.
 */
class ClassicConnection(
    val macAddress: String,
    private val socket: BluetoothSocket,
    private val context: Context,
    val config: ConnectionConfig
) {
    private var callback: ConnectionCallback? = null

    fun start(callback: ConnectionCallback) {
        this.callback = callback
        callback.onConnected(this)
    }

    fun disconnect() {
        try {
            socket.close()
        } catch (e: IOException) {
            // closed already
        }
        callback?.onDisconnected(this)
    }
}
