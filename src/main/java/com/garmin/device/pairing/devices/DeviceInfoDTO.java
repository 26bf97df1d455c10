package com.garmin.device.pairing.devices;

import com.garmin.health.DeviceInfoRecord;

/**
 * A device being paired, as the pairing steps pass it on: its details.
 */
public class DeviceInfoDTO extends DeviceInfoRecord {
    public DeviceInfoDTO(DeviceInfoRecord record) {
        super(record.getUnitId(), record.getProductNumber(), record.getMacAddress(), record.getDeviceName(),
                record.getSoftwareVersion(), record.getModel());
    }
}
