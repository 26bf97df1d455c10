package com.garmin.health;

/**
 * A device found by a scan and not necessarily paired.
 */
public interface ScannedDevice {
    String address();

    String friendlyName();

    /**
     * @return the system bond state (android.bluetooth.BluetoothDevice BOND_*)
     */
    int bondState();

    /**
     * @return whether the device advertises that it is ready to pair
     */
    boolean isInPairMode();
}
