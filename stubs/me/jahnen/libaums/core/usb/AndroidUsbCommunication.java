package me.jahnen.libaums.core.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for libaums' AndroidUsbCommunication (libaums is not served): bulk transfers with one
 * interface of a USB device through Android's UsbDeviceConnection. Only the members the project
 * calls.
 */
public class AndroidUsbCommunication {
    private static final int TIMEOUT_MS = 5000;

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
    public int read(ByteBuffer dest) throws IOException {
        int transferred = connection.bulkTransfer(inEndpoint, dest.array(), dest.position(), dest.remaining(), TIMEOUT_MS);
        if (transferred < 0) {
            throw new IOException("Could not read from the USB device");
        }
        dest.position(dest.position() + transferred);
        return transferred;
    }

    /**
     * Writes src from its position up to its limit; returns the bytes written.
     */
    public int write(ByteBuffer src) throws IOException {
        int transferred = connection.bulkTransfer(outEndpoint, src.array(), src.position(), src.remaining(), TIMEOUT_MS);
        if (transferred < 0) {
            throw new IOException("Could not write to the USB device");
        }
        src.position(src.position() + transferred);
        return transferred;
    }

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
