package com.garmin.device.pairing.devices;

import com.garmin.device.datatypes.DeviceProfile;
import com.garmin.health.DeviceInfoRecord;

import java.util.Collections;
import java.util.Set;

/**
 * A device being paired, as the pairing steps pass it on: its details, how it is connected and the
 * configuration flags the host gives it.
 */
public class DeviceInfoDTO extends DeviceInfoRecord {
    /** Bluetooth LE; 2 is Bluetooth Classic. */
    public static final int CONNECTION_BLE = 1;

    private final int connectionType;
    private final Set<Integer> configurationFlags;

    public DeviceInfoDTO(DeviceProfile profile) {
        this(profile, CONNECTION_BLE, Collections.emptySet());
    }

    public DeviceInfoDTO(DeviceInfoRecord record, int connectionType, Set<Integer> configurationFlags) {
        super(record.getUnitId(), record.getProductNumber(), record.getMacAddress(), record.getDeviceName(),
                record.getSoftwareVersion(), record.getModel());
        this.connectionType = connectionType;
        this.configurationFlags = configurationFlags;
    }

    public int getConnectionType() { return connectionType; }

    public Set<Integer> getConfigurationFlags() { return configurationFlags; }
}
