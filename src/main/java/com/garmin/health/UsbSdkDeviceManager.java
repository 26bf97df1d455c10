package com.garmin.health;

import com.garmin.health.internal.UsbDeviceInfo;
import com.garmin.health.usb.GarminUsbException;

/**
 * The device manager's USB side: it takes over a unit's transfer from the app's UsbDelegate.
 */
public interface UsbSdkDeviceManager {
    /**
     * Starts the USB sync of the unit through the delegate.
     */
    void attemptUsbTransfer(UsbDelegate usbDelegate, UsbDeviceInfo deviceInfo) throws GarminUsbException;

    boolean usbTransferInProgress(UsbDeviceInfo deviceInfo);
}
