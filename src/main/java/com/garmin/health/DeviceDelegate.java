package com.garmin.health;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.listeners.RealTimeDataListener;
import com.garmin.health.customlog.LoggingSyncListener;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Set;

/**
 * The device layer behind {@link DeviceManager}: paired devices, their connection state,
 * scanning, pairing and real-time data.
 */
interface DeviceDelegate {

    boolean addConnectionStateListener(DeviceConnectionStateListener listener);

    boolean removeConnectionStateListener(DeviceConnectionStateListener listener);

    Set<Device> getPairedDevices();

    /**
     * @return the paired device with that address, or null
     */
    Device findDevice(String macAddress);

    boolean registerGarminDeviceScanner(GarminDeviceScanner scanner);

    boolean unregisterGarminDeviceScanner(GarminDeviceScanner scanner);

    /**
     * Unpairs the device and drops everything kept for it.
     */
    ListenableFuture<Void> forget(String macAddress);

    ListenableFuture<Void> pairDevice(ScannedDevice device, PairingCallback callback);

    void addRealTimeDataListener(RealTimeDataListener listener, Set<RealTimeDataType> types);

    void removeRealTimeDataListener(RealTimeDataListener listener, Set<RealTimeDataType> types);

    /**
     * Enables the types on the device.
     */
    void addRealTimeDataListener(String macAddress, Set<RealTimeDataType> types);

    /**
     * Disables the types on the device.
     */
    void removeRealTimeDataListener(String macAddress, Set<RealTimeDataType> types);

    boolean addPairedStateListener(DevicePairedStateListener listener);

    boolean removePairedStateListener(DevicePairedStateListener listener);

    boolean addLoggingSyncListener(LoggingSyncListener listener);

    boolean removeLoggingSyncListener(LoggingSyncListener listener);

    void registerCompanionDeviceDelegate(CompanionDelegate delegate);
}
