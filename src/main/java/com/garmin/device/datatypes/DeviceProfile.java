package com.garmin.device.datatypes;

import com.garmin.health.DeviceInfoRecord;

/**
 * What a device reported about itself on a connection.
 */
public class DeviceProfile extends DeviceInfoRecord {
    public DeviceProfile(DeviceInfoRecord record) {
        super(record.getUnitId(), record.getProductNumber(), record.getMacAddress(), record.getDeviceName(),
                record.getSoftwareVersion(), record.getModel());
    }
}
