package me.jahnen.libaums.core.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for libaums' AndroidUsbCommunication (libaums is not served): opens a USB device,
 * claims one of its interfaces and leaves the bulk transfers over Android's UsbDeviceConnection to
 * its subclass. Only the members the project calls.
 */
public abstract class AndroidUsbCommunication {
    private final UsbDeviceConnection connection;
    private final UsbEndpoint outEndpoint;
    private final UsbEndpoint inEndpoint;

    /**
     * Opens the device and claims the interface.
     */
    public AndroidUsbCommunication(UsbManager usbManager, UsbDevice usbDevice, UsbInterface usbInterface,
                                   UsbEndpoint outEndpoint, UsbEndpoint inEndpoint) throws IOException {
        this.outEndpoint = outEndpoint;
        this.inEndpoint = inEndpoint;
        connection = usbManager.openDevice(usbDevice);
        if (connection == null) {
            throw new IOException("Could not open the USB device");
        }
        if (!connection.claimInterface(usbInterface, true)) {
            connection.close();
            throw new IOException("Could not claim the USB interface");
        }
    }

    /**
     * Reads into dest from its position up to its limit; returns the bytes read.
     */
    public abstract int read(ByteBuffer dest) throws IOException;

    /**
     * Writes src from its position up to its limit; returns the bytes written.
     */
    public abstract int write(ByteBuffer src) throws IOException;

    public UsbEndpoint getInEndpoint() {
        return inEndpoint;
    }

    public UsbEndpoint getOutEndpoint() {
        return outEndpoint;
    }

    protected UsbDeviceConnection c() {
        return connection;
    }

    public void close() {
        connection.close();
    }
}
