package com.garmin.health;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.listeners.RealTimeDataListener;
import com.garmin.health.internal.UsbDeviceInfo;
import com.garmin.health.usb.GarminUsbException;
import com.garmin.health.usb.UsbError;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages the core device functionality exposed by the Health SDK.
 */
public class DeviceManager extends AbstractDeviceManager implements UsbSdkDeviceManager {

    /**
     * Set by whichever constructor ran last, and returned by getDeviceManager.
     */
    private static DeviceManager instance;

    private final DeviceDelegate deviceDelegate;

    /**
     * Running USB transfers by unit id.
     */
    private final Map<Long, ListenableFuture<Void>> usbTransfers = new ConcurrentHashMap<>();
    private volatile UsbSyncFactory usbSyncFactory;

    /**
     * Construction registers this object as the shared instance, replacing any earlier one.
     */
    DeviceManager(DeviceDelegate deviceDelegate, DataDelegate dataDelegate) {
        super(deviceDelegate, dataDelegate);

        this.deviceDelegate = deviceDelegate;
        instance = this;
    }

    /**
     * Returns the DeviceManager instance.
     */
    public static DeviceManager getDeviceManager() {
        // Before any instance exists, callers get an IllegalStateException instead of null. The
        // USB activity catches this and reports SDK_NOT_INITIALIZED.
        if (instance == null) {
            throw new IllegalStateException(
                "GarminHealth.initialize() " +
                "must be called before retrieving the DeviceManager"
            );
        } else {
            return instance;
        }
    }


    /**
     * Adds a listener to the device
     *
     * @param listener The listener to add
     * @param realTimeDataType The real-time data type(s) to listen for
     */
    public void addRealTimeDataListener(
        RealTimeDataListener listener,
        Set<RealTimeDataType> realTimeDataType
    ) {
        // requireNonNull throws NullPointerException on an instance built with the protected
        // constructor, which has no delegate.
        Objects.requireNonNull(deviceDelegate).addRealTimeDataListener(listener, realTimeDataType);
    }

    /**
     * Disables the real-time data type(s) on the device
     *
     * @param macAddress The MAC address to disable the real-time data type(s) for
     * @param realTimeDataType The real-time data type(s) to disable
     */
    public void disableRealTimeData(String macAddress, Set<RealTimeDataType> realTimeDataType) {
        Objects.requireNonNull(deviceDelegate).removeRealTimeDataListener(macAddress, realTimeDataType);
    }

    /**
     * Enables the real-time data type(s) on the device
     *
     * @param macAddress The MAC address to enable the real-time data type(s) for
     * @param realTimeDataType The real-time data type(s) to enable
     */
    public void enableRealTimeData(String macAddress, Set<RealTimeDataType> realTimeDataType) {
        Objects.requireNonNull(deviceDelegate).addRealTimeDataListener(macAddress, realTimeDataType);
    }

    /**
     * Start pairing process with accessory device.
     */
    public ListenableFuture<Void> pair(
        ScannedDevice scannedDevice,
        PairingCallback completionCallback
    ) {
        return Objects.requireNonNull(deviceDelegate).pairDevice(scannedDevice, completionCallback);
    }

    /**
     * Removes a listener from the device
     *
     * @param listener The listener to remove
     * @param realTimeDataType The real-time data type(s) to remove
     */
    public void removeRealTimeDataListener(
        RealTimeDataListener listener,
        Set<RealTimeDataType> realTimeDataType
    ) {
        Objects.requireNonNull(deviceDelegate).removeRealTimeDataListener(listener, realTimeDataType);
    }

    /**
     * Builds an instance without delegates, so every delegate-backed method throws
     * NullPointerException. It still becomes the shared instance.
     */
    protected DeviceManager() {
        super(null, null);
        this.deviceDelegate = null;
        instance = this;
    }

    /**
     * Sets the app's USB sync, which attemptUsbTransfer makes for each unit it takes over.
     */
    public void setUsbSyncFactory(UsbSyncFactory usbSyncFactory) {
        this.usbSyncFactory = usbSyncFactory;
    }

    @Override
    public boolean usbTransferInProgress(UsbDeviceInfo deviceInfo) {
        ListenableFuture<Void> transfer = usbTransfers.get(deviceInfo.getUnitId());
        return transfer != null && !transfer.isDone();
    }

    /**
     * Hands the unit over to a new USB sync: the sync registers for the unit's connection through
     * the delegate, runs in the background, and its progress, completion or failure goes to the
     * delegate. The sync unregisters when it ends and the unit's session is closed.
     */
    @Override
    public synchronized void attemptUsbTransfer(UsbDelegate usbDelegate, UsbDeviceInfo deviceInfo) throws GarminUsbException {
        if (usbSyncFactory == null) {
            throw new GarminUsbException("No USB sync was set", UsbError.SYNC_INITIALIZATION_FAILED);
        }
        if (usbTransferInProgress(deviceInfo)) {
            throw new GarminUsbException("A USB transfer is already running for the unit", UsbError.OTHER);
        }
        long unitId = deviceInfo.getUnitId();
        UsbDelegate delegate = new AbstractUsbSync.RetryingUsbDelegate(usbDelegate);
        AbstractUsbSync sync = usbSyncFactory.create(unitId, delegate);
        SyncProgressListener progress = new UsbTransferProgress(unitId, delegate);
        delegate.registerConnectionListener(sync);
        ListenableFuture<Void> transfer = Futures.submit(() -> sync.runSync(delegate, progress), BackgroundExecutors.executor());
        usbTransfers.put(unitId, transfer);
        Futures.addCallback(transfer, new AbstractUsbSync.SyncCompletionCallback(progress,
                () -> delegate.unregisterConnectionListener(sync), true), BackgroundExecutors.executor());
    }
}
