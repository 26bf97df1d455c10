package com.garmin.health;

/**
 * Makes the app's USB sync for a unit whose transfer starts.
 */
public interface UsbSyncFactory {
    AbstractUsbSync create(long unitId, UsbDelegate usbDelegate);
}
