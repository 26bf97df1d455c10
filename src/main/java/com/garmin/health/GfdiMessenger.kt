package com.garmin.health

import java.io.IOException
import kotlinx.coroutines.CoroutineScope

/**
 * Sends GFDI messages to one connected device, and hands the messages the device sends to the
 * listeners registered for their type.
 */
interface GfdiMessenger {
    fun registerListener(messageType: Int, listener: BaseListener)

    /** The largest payload one message carries. */
    fun maxPayloadSize(): Int

    /**
     * @return the payload of the device's response
     * @throws IOException when the device does not answer
     */
    @Throws(IOException::class)
    fun sendMessage(messageType: Int, payload: ByteArray): Any

    /**
     * @return the payload of the device's response
     * @throws MessageRejectedException when the device answers with another status than ACK
     */
    @Throws(IOException::class, MessageRejectedException::class)
    fun sendRequest(messageType: Int, payload: ByteArray): ByteArray
}

/**
 * Takes messages a device sends.
 */
interface BaseListener {
    fun onMessage(messageType: Int, payload: ByteArray, responder: MessageResponder) {}
}

/**
 * Answers one message a device sent.
 */
fun interface MessageResponder {
    fun sendResponse(scope: CoroutineScope, status: ResponseStatus, payload: ByteArray)

    fun sendResponse(scope: CoroutineScope, status: ResponseStatus) = sendResponse(scope, status, ByteArray(0))
}

/** The status of a GFDI response. */
enum class ResponseStatus { ACK, NAK, LENGTH_ERROR }

/** The device answered a request with another status than ACK. */
class MessageRejectedException(val status: ResponseStatus) : Exception("Rejected: $status")

/** A request to a device failed. */
class DeviceRequestException(message: String, cause: Throwable) : Exception(message, cause)

/** A smart proto message could not be sent. */
class SmartMessageException(message: String, cause: Throwable? = null) : Exception(message, cause)

object Gfdi {
    /** The log tag of a GFDI part serving one connection. */
    fun createTag(name: String, owner: Any, connectionId: String): String =
        LogTagFormatter.format("GDI#", name, owner, connectionId)
}
