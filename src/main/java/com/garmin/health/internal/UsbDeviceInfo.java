package com.garmin.health.internal;

import com.garmin.health.usb.GarminUsbDevice;

/**
 * The unit that a USB transfer is for.
 */
public class UsbDeviceInfo {
    private final long unitId;

    public UsbDeviceInfo(GarminUsbDevice device) {
        unitId = device.garminUnitId();
    }

    public long getUnitId() {
        return unitId;
    }
}
