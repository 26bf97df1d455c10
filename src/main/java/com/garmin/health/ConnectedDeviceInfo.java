package com.garmin.health;

/**
 * A device connection as message handlers see it.
 */
public class ConnectedDeviceInfo {
    private final String connectionId;

    /**
     * @param connectionId the address of the connected device
     */
    public ConnectedDeviceInfo(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getConnectionId() {
        return connectionId;
    }
}
