package com.garmin.health;

import com.garmin.health.customlog.LegacyLoggingResult;
import com.garmin.health.customlog.LoggingSyncListener;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The device functions of the SDK that do not depend on the kind of link: paired devices,
 * connection-state listeners, scanners and forgetting a device. Each call goes to the device
 * layer, and the logged-data calls to the data layer; an instance built without them throws
 * NullPointerException.
 */
public abstract class AbstractDeviceManager {

    private final DeviceDelegate deviceDelegate;
    private final DataDelegate dataDelegate;

    AbstractDeviceManager(DeviceDelegate deviceDelegate, DataDelegate dataDelegate) {
        this.deviceDelegate = deviceDelegate;
        this.dataDelegate = dataDelegate;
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

    /**
     * @return false if the listener was already added
     */
    public boolean addPairedStateListener(DevicePairedStateListener listener) {
        return Objects.requireNonNull(deviceDelegate).addPairedStateListener(listener);
    }

    /**
     * @return false if the listener was not added
     */
    public boolean removePairedStateListener(DevicePairedStateListener listener) {
        return Objects.requireNonNull(deviceDelegate).removePairedStateListener(listener);
    }

    /**
     * @return false if the listener was already added
     */
    public boolean addLoggingSyncListener(LoggingSyncListener listener) {
        return Objects.requireNonNull(deviceDelegate).addLoggingSyncListener(listener);
    }

    /**
     * @return false if the listener was not added
     */
    public boolean removeLoggingSyncListener(LoggingSyncListener listener) {
        return Objects.requireNonNull(deviceDelegate).removeLoggingSyncListener(listener);
    }

    /**
     * Lets the SDK ask a companion app about the devices it holds.
     */
    public void registerCompanionDeviceDelegate(CompanionDelegate delegate) {
        Objects.requireNonNull(deviceDelegate).registerCompanionDeviceDelegate(delegate);
    }

    /**
     * Tells the callback whether any data logged by the device is kept.
     */
    public void hasLoggedData(String macAddress, Consumer<Boolean> callback) {
        hasLoggedData(macAddress, 0, Long.MAX_VALUE, callback);
    }

    /**
     * Tells the callback whether data logged by the device between the two times (ms) is kept.
     */
    public void hasLoggedData(String macAddress, long startMs, long endMs, Consumer<Boolean> callback) {
        callback.accept(Objects.requireNonNull(dataDelegate).getLoggedData(macAddress, startMs, endMs).hasData());
    }

    /**
     * Hands the callback the data logged by the device between the two times (ms).
     *
     * @return done once the callback has run
     */
    public ListenableFuture<Void> getLoggedDataForDevice(String macAddress, long startMs, long endMs,
                                                         Consumer<LegacyLoggingResult> callback) {
        LegacyLoggingResult result = Objects.requireNonNull(dataDelegate).getLoggedData(macAddress, startMs, endMs);
        return BackgroundExecutors.executor().submit(() -> callback.accept(result), null);
    }

    /**
     * Deletes the data logged by the device between the two times (ms).
     *
     * @return true if any was deleted
     */
    public boolean deleteData(String macAddress, long startMs, long endMs) {
        return Objects.requireNonNull(dataDelegate).deleteLoggedData(macAddress, startMs, endMs);
    }
}
