/*
 * Contract for a closeable USB transport that can claim its interface, perform control transfers
 * and ByteBuffer bulk reads and writes, and expose or switch its endpoints.
 */
package com.garmin.health

import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface

import java.io.Closeable
import java.io.IOException
import java.nio.ByteBuffer

/** Interface for transport layer USB communication, e.g. reading and writing bulk transfers. */
public interface UsbTransport : Closeable {
    @Throws(IOException::class)
    fun claimInterface()

    @Throws(IOException::class)
    fun controlTransfer(
        requestType: Int,
        request: Int,
        value: Int,
        index: Int,
        buffer: ByteArray?,
        length: Int,
    ) : Int
    fun getInEndpoint(): UsbEndpoint
    fun getOutEndpoint(): UsbEndpoint
    fun getUsbInterface(): UsbInterface
    @Throws(IOException::class)
    fun read(dest: ByteBuffer): Int
    @Throws(IOException::class)
    fun setEndpoint(endpoint: UsbEndpoint)
    @Throws(IOException::class)
    fun write(src: ByteBuffer): Int

    companion object {
        /**
         * Five seconds; UsbBulkCommunication passes it as the timeout of every bulk read and
         * write.
         */
        const val TIMEOUT_MS = 5000
    }
}
