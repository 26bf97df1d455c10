package com.garmin.health;

/**
 * What a device tells about itself when it bonds.
 */
public class DeviceInfoRecord {
    private final long unitId;
    private final int productNumber;
    private final String macAddress;
    private final String deviceName;
    private final int softwareVersion;
    private final DeviceModel model;

    public DeviceInfoRecord(long unitId, int productNumber, String macAddress, String deviceName,
                            int softwareVersion, DeviceModel model) {
        this.unitId = unitId;
        this.productNumber = productNumber;
        this.macAddress = macAddress;
        this.deviceName = deviceName;
        this.softwareVersion = softwareVersion;
        this.model = model;
    }

    public long getUnitId() { return unitId; }

    public int getProductNumber() { return productNumber; }

    public String getMacAddress() { return macAddress; }

    public String getDeviceName() { return deviceName; }

    public int getSoftwareVersion() { return softwareVersion; }

    public DeviceModel getModel() { return model; }
}
