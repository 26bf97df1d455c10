package com.garmin.health;

/**
 * A device connection as message handlers see it.
 */
public class ConnectedDeviceInfo {
    private final String connectionId;
    private final String bleMacAddress;
    private final String btcMacAddress;

    /**
     * @param connectionId the address of the connected device
     */
    public ConnectedDeviceInfo(String connectionId) {
        this(connectionId, connectionId, null);
    }

    /**
     * @param btcMacAddress the device's Bluetooth Classic address, when it is connected over both
     */
    public ConnectedDeviceInfo(String connectionId, String bleMacAddress, String btcMacAddress) {
        this.connectionId = connectionId;
        this.bleMacAddress = bleMacAddress;
        this.btcMacAddress = btcMacAddress;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public String getBleMacAddress() {
        return bleMacAddress;
    }

    public String getBtcMacAddress() {
        return btcMacAddress;
    }

    public boolean isDualBluetoothConnection() {
        return bleMacAddress != null && btcMacAddress != null;
    }
}
