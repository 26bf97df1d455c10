package com.garmin.health;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

/**
 * The link to the devices: scanning, bonding, connections and each connected device's real-time
 * service. The SDK is given one through {@link ServiceLocator#setConnectionManager}.
 */
public interface ConnectionManager {

    /**
     * Scans until {@link #stopScan()}, handing each device found to the scanner.
     */
    void startScan(GarminDeviceScanner scanner);

    void stopScan();

    /**
     * Connects to the device and bonds with it, asking for the passkey only if the device shows one.
     *
     * @param passkey gives the passkey the user entered, or null when none was entered in time
     * @return the device's details, or null when the device refused the bond
     */
    DeviceInfoRecord pair(String macAddress, Supplier<String> passkey);

    /**
     * Connects to a bonded device, now or as soon as it is in range.
     */
    void reconnect(String macAddress);

    /**
     * Drops the connection and the bond.
     */
    void disconnect(String macAddress);

    /**
     * Told each time a device's connection state changes.
     */
    void setConnectionListener(BiConsumer<String, ConnectionState> listener);

    /**
     * @return the real-time service of the connected device, or null when it is not connected
     */
    RealTimeService getRealTimeService(String macAddress);

    /**
     * @return what sends protobuf requests to the devices
     */
    ProtobufManager getProtobufManager();

    /**
     * @return what the connected devices announced about themselves
     */
    ConfigurationProvider getConfigurationProvider();

    /**
     * @return what sends GFDI messages to the connected device, or null when it is not connected
     */
    GfdiMessenger getMessenger(String macAddress);

    /**
     * @return the connection of the connected device, with its addresses on both transports
     */
    ConnectedDeviceInfo getConnectionInfo(String macAddress);
}
