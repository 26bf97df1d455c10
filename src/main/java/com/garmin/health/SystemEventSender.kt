/*
 * Sends a system event to the device as a two-byte request (event code, then 0) of message type
 * 5030 and returns the reply's first byte as a status. onConnected must run first, since it sets
 * the lateinit logger and messenger that sendSystemEvent uses. No incoming message types are
 * handled. Whenever a HANDSHAKE_COMPLETE send ends, whether it succeeded or threw, listener is
 * told if hostConfig contains 3.
 */
package com.garmin.health

import java.io.IOException

import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class SystemEventSender(private val hostConfig: Set<Int>) : SyncHandler {
    private lateinit var messenger: GfdiMessenger
    private lateinit var logger: Logger
    var listener: RequestRouter? = null
    
    override fun onDisconnected(connectionId: String) {
        // nothing to do
    }

    override fun onConnected(deviceInfo: ConnectedDeviceInfo, messenger: GfdiMessenger) {
        this.logger = LoggerFactory.getLogger(Gfdi.createTag("SystemEventSender", this, deviceInfo.connectionId))
        this.messenger = messenger
    }

    override fun getSupportedMessageTypes(): Set<Int> {
        return emptySet()
    }

    @Throws(DeviceRequestException::class)
    suspend fun sendSystemEvent(event: SystemEvent): Int {
        return try {
            logger.info("Sending System Event ${event.name}")
            val response = messenger.sendRequest(
                5030,
                byteArrayOf(
                    event.code,
                    0
                )
            )
            // The byte is read as signed, so a reply of [0] gives 0 (STATUS_SUCCESS) and an empty
            // reply gives -1 (STATUS_UNKNOWN).
            response.firstOrNull()?.toInt() ?: -1
        } catch (e: IOException) {
            logger.warn("Failed to send system event: $event", e)
            throw DeviceRequestException("Failed to send system event $event", e)
        } catch (rejected: MessageRejectedException) {
            logger.warn("Device rejected system event $event: ${rejected.status}", rejected)
            throw DeviceRequestException("Device rejected system event $event: ${rejected.status}", rejected)
        } finally {
            if (event == SystemEvent.HANDSHAKE_COMPLETE) {
                if (hostConfig.contains(3)) {
                    listener?.onHandshakeComplete()
                }
            }
        }
    }

    companion object {
        const val STATUS_SUCCESS = 0
        const val STATUS_PENDING = 1
        const val STATUS_UNKNOWN = -1
    }
}
