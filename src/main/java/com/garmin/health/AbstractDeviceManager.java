package com.garmin.health;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Objects;
import java.util.Set;

/**
 * The device functions of the SDK that do not depend on the kind of link: paired devices,
 * connection-state listeners, scanners and forgetting a device. Each call goes to the device
 * layer; an instance built without one throws NullPointerException.
 */
public abstract class AbstractDeviceManager {

    private final DeviceDelegate deviceDelegate;

    AbstractDeviceManager(DeviceDelegate deviceDelegate, DataDelegate dataDelegate) {
        this.deviceDelegate = deviceDelegate;
    }

    /**
     * @return false if the listener was already added
     */
    public boolean addConnectionStateListener(DeviceConnectionStateListener listener) {
        return Objects.requireNonNull(deviceDelegate).addConnectionStateListener(listener);
    }

    /**
     * @return false if the listener was not added
     */
    public boolean removeConnectionStateListener(DeviceConnectionStateListener listener) {
        return Objects.requireNonNull(deviceDelegate).removeConnectionStateListener(listener);
    }

    /**
     * @return the paired devices, connected or not
     */
    public Set<Device> getPairedDevices() {
        return Objects.requireNonNull(deviceDelegate).getPairedDevices();
    }

    /**
     * @return the paired device with that address, or null
     */
    public Device getDevice(String macAddress) {
        return Objects.requireNonNull(deviceDelegate).findDevice(macAddress);
    }

    /**
     * Starts scanning, if no scanner was registered yet, and hands the scanner every device found
     * until it is unregistered.
     *
     * @return false if the scanner was already registered
     */
    public boolean registerGarminDeviceScanner(GarminDeviceScanner scanner) {
        return Objects.requireNonNull(deviceDelegate).registerGarminDeviceScanner(scanner);
    }

    /**
     * Stops the scanner's results; scanning stops with the last scanner.
     *
     * @return false if the scanner was not registered
     */
    public boolean unregisterGarminDeviceScanner(GarminDeviceScanner scanner) {
        return Objects.requireNonNull(deviceDelegate).unregisterGarminDeviceScanner(scanner);
    }

    /**
     * Unpairs the device with that address.
     */
    public ListenableFuture<Void> forget(String macAddress) {
        return Objects.requireNonNull(deviceDelegate).forget(macAddress);
    }
}
