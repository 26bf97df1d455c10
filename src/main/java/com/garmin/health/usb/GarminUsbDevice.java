package com.garmin.health.usb;

/**
 * A Garmin unit attached over USB, as the app's USB activity sees it.
 */
public interface GarminUsbDevice {
    /**
     * The unit's own id, which stays the same when it is plugged in again.
     */
    long garminUnitId();

    /**
     * Android's id for this attachment, new each time the unit is plugged in.
     */
    int usbId();
}
