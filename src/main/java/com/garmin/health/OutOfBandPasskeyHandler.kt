package com.garmin.health

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal class OutOfBandPasskeyHandler(private val authDelegate: AuthDelegate) : SyncHandler, BaseListener {
    private lateinit var coroutineScope: CoroutineScope
    private lateinit var deviceInfo: ConnectedDeviceInfo

    override fun getSupportedMessageTypes(): Set<Int> {
        return setOf()
    }

    override fun onConnected(deviceInfo: ConnectedDeviceInfo, messenger: GfdiMessenger) {
        // A fresh scope per connection; onDisconnected cancels it, abandoning any pending
        // responses.
        coroutineScope = CoroutineScope(CoroutineName("OutOfBandPasskeyHandler"))
        this.deviceInfo = deviceInfo;
        // Listens for message 5112 itself, since getSupportedMessageTypes returns an empty set.
        messenger.registerListener(5112, this)
    }

    override fun onDisconnected(connectionId: String) {
        coroutineScope.cancel("OutOfBandPasskeyHandler closed")
    }

    /**
     * Handles a message carrying a 16 byte out-of-band key. Shorter payloads get a
     * length error; otherwise the response carries a status byte
     *   0: ACK
     *   1: The device isn't a dual connection device
     */
    override fun onMessage(messageType: Int, payload: ByteArray, responder: MessageResponder) {
        // Longer payloads are accepted; only the first 16 bytes are used as the key.
        if (payload.size < 16) {
            responder.sendResponse(coroutineScope, ResponseStatus.LENGTH_ERROR)
            return
        }
        if (!deviceInfo.isDualBluetoothConnection) {
            responder.sendResponse(coroutineScope, ResponseStatus.ACK, byteArrayOf (1))
            return
        }

        // ACK goes out before the key is stored, so status 0 is sent even if no address is found
        // below.
        responder.sendResponse(coroutineScope, ResponseStatus.ACK, byteArrayOf (0))

        // Get the BLE and BTC mac addresses
        var bleMacAddress: String? = null
        var btcMacAddress: String? = null
        bleMacAddress = deviceInfo.bleMacAddress
        btcMacAddress = deviceInfo.btcMacAddress

        var macAddress: String? = null

        // Store the key under the BLE address when connected over BTC, else under the BTC address
        if (deviceInfo.connectionId == btcMacAddress) {
            macAddress = bleMacAddress
        } else {
            macAddress = btcMacAddress
        }

        // With no address for the other transport, the key is dropped after the ACK.
        if (macAddress != null) {
            val key = payload.copyOfRange(0, 16)
            authDelegate.onOutOfBandKeyReceived(macAddress, key)
        }
    }
}
