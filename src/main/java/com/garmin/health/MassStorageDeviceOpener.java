package com.garmin.health;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Pair;

import java.io.IOException;

/**
 * Opens a unit that shows itself as USB mass storage: finds the bulk endpoints of its storage
 * interface, opens the bulk link to them and starts the unit's session over it.
 */
final class MassStorageDeviceOpener {
    private MassStorageDeviceOpener() {
    }

    /**
     * @return the session, or null with the reason there is none
     */
    static Pair<String, UsbDeviceSession> open(UsbDevice device, Context context) {
        UsbInterface usbInterface = device.getInterface(0);
        UsbEndpoint in = null, out = null;
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
        }
        if (in == null || out == null) {
            return new Pair<>("The storage interface has no bulk endpoints", null);
        }
        try {
            UsbBulkCommunication link = new UsbBulkCommunication(
                    context.getSystemService(UsbManager.class), device, usbInterface, out, in);
            return VendorDeviceOpener.session(device, link::close);
        } catch (IOException e) {
            return new Pair<>(e.getMessage(), null);
        }
    }
}
