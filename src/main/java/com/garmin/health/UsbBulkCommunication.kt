/*
 * Moves bytes between a ByteBuffer and the device with bulk transfers on the in or out endpoint,
 * using the buffer's backing array from its position for its remaining bytes, with
 * UsbTransport.TIMEOUT_MS. On success the position advances by the count moved and that count is
 * returned, so a short transfer leaves bytes remaining for another call. A -1 result becomes
 * StalledEndpointException when errno is EPIPE, else an IOException with errno and its text.
 */
package com.garmin.health

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.system.OsConstants

import java.io.IOException
import java.nio.ByteBuffer

import me.jahnen.libaums.core.usb.AndroidUsbCommunication

class UsbBulkCommunication @Throws(IOException::class) constructor(
    usbManager: UsbManager,
    usbDevice: UsbDevice,
    usbInterface: UsbInterface,
    outEndpoint: UsbEndpoint,
    inEndpoint: UsbEndpoint,
) : AndroidUsbCommunication(
    usbManager,
    usbDevice,
    usbInterface,
    outEndpoint,
    inEndpoint
) {
    @Throws(IOException::class)
    override fun read(dest: ByteBuffer): Int {
        // array() throws for a buffer with no accessible array, such as a direct or read-only one,
        // and the !! throws if c() returns null.
        val transferred = c()!!.bulkTransfer(
                getInEndpoint(),
                dest.array(),
                dest.position(),
                dest.remaining(),
                UsbTransport.TIMEOUT_MS,
        )
        if (transferred == -1) {
            val errNo = ErrNo
            if (errNo.errno == OsConstants.EPIPE) {
                throw StalledEndpointException();
            }
            throw IOException("Could not read from device, result == -1 errno ${errNo.errno} ${errNo.errstr}")
        }
        // E.g. position 10 with 54 remaining and 20 transferred gives position 30 with 34
        // remaining.
        dest.position(dest.position() + transferred)
        return transferred
    }

    @Throws(IOException::class)
    override fun write(src: ByteBuffer): Int {
        val transferred = c()!!.bulkTransfer(
                getOutEndpoint(),
                src.array(),
                src.position(),
                src.remaining(),
                UsbTransport.TIMEOUT_MS,
        )
        if (transferred == -1) {
            val errNo = ErrNo
            if (errNo.errno == OsConstants.EPIPE) {
                throw StalledEndpointException();
            }
            throw IOException("Could not read from device, result == -1 errno ${errNo.errno} ${errNo.errstr}")
        }
        src.position(src.position() + transferred)
        return transferred
    }
}
