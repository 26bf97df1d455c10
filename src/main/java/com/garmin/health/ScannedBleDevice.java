package com.garmin.health;

/**
 * A device found by a Bluetooth LE scan.
 */
public class ScannedBleDevice implements ScannedDevice {
    private final String address;
    private final String friendlyName;
    private final int bondState;
    private final boolean inPairMode;
    private final int productNumber;

    public ScannedBleDevice(String address, String friendlyName, int bondState, boolean inPairMode, int productNumber) {
        this.address = address;
        this.friendlyName = friendlyName;
        this.bondState = bondState;
        this.inPairMode = inPairMode;
        this.productNumber = productNumber;
    }

    @Override public String address() { return address; }

    @Override public String friendlyName() { return friendlyName; }

    @Override public int bondState() { return bondState; }

    @Override public boolean isInPairMode() { return inPairMode; }

    /**
     * @return the product number the device advertises
     */
    public int getPairingInfo() { return productNumber; }

    @Override
    public String toString() {
        return friendlyName + " (" + address + ")";
    }
}
