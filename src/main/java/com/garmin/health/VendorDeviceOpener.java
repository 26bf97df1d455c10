package com.garmin.health;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Pair;

/**
 * Opens a unit whose first interface is vendor specific: claims that interface and starts the
 * unit's session over the connection.
 */
final class VendorDeviceOpener {
    private VendorDeviceOpener() {
    }

    /**
     * @return the session, or null with the reason there is none
     */
    static Pair<String, UsbDeviceSession> open(UsbDevice device, Context context) {
        UsbDeviceConnection connection = context.getSystemService(UsbManager.class).openDevice(device);
        if (connection == null) {
            return new Pair<>("The device could not be opened", null);
        }
        if (!connection.claimInterface(device.getInterface(0), true)) {
            connection.close();
            return new Pair<>("The device's interface could not be claimed", null);
        }
        return session(device, connection::close);
    }

    /**
     * The unit's session over an opened USB link, or the reason there is none; closeLink releases
     * the link.
     */
    static Pair<String, UsbDeviceSession> session(UsbDevice device, Runnable closeLink) {
        UsbDeviceSession session = StandInUsbUnit.openSession(device, closeLink);
        if (session == null) {
            closeLink.run();
            return new Pair<>("No Garmin unit answered on the device", null);
        }
        return new Pair<>(null, session);
    }
}
