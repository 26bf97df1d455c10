package com.garmin.health;

import com.garmin.device.pairing.devices.DeviceInfoDTO;

import java.util.Set;

/**
 * Builds the record of a device being paired.
 */
public final class DeviceInfoFactory {
    private DeviceInfoFactory() {
    }

    /**
     * The device's connection type and the host's configuration flags are not kept: no pairing step
     * reads them.
     */
    public static DeviceInfoDTO createDeviceInfo(long unitId, int productNumber, String macAddress, String deviceName,
                                                 int softwareVersion, int connectionType, Set<Integer> configurationFlags) {
        DeviceNameMap product = DeviceNameMap.BY_PRODUCT_NUMBER.get(String.valueOf(productNumber));
        return new DeviceInfoDTO(new DeviceInfoRecord(unitId, productNumber, macAddress, deviceName, softwareVersion,
                product == null ? DeviceModel.UNKNOWN : product.model));
    }
}
