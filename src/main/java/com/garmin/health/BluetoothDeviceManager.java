/*
 * Manages Bluetooth devices on top of the shared base device manager. It starts pairing, builds
 * one session per device and runs a setup step after each device is registered. It also creates
 * one RealTimeDataManager2, which finds a device's real-time source and sampling rate by address.
 * That manager is handed to every BleDevice created here and also receives every real-time
 * listener call. pairDevice allows only one pairing at a time, guarded by currentPairing.
 * registerDevice then passes the new device to a background task that finishes setup and
 * reconnects it. startUsbSync does no work and returns an already completed future.
 */
package com.garmin.health;

import android.content.Context;
import android.util.Pair;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.listeners.RealTimeDataListener;
import com.garmin.health.bluetooth.FailureCode;
import com.garmin.health.bluetooth.PairingFailedException;
import com.garmin.health.internal.InitArgs;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothDeviceManager extends BaseDeviceManager<PairingTask> implements DeviceDelegate {
    private final RealTimeDataManager2 realTimeData;

    public BluetoothDeviceManager(DataMarshal dataMarshal, Context context, InitArgs initArgs, SyncCapabilityProvider syncCapabilityProvider, SettableFuture<DeviceProvider2> settableFuture) throws GarminHealthInitializationException {
        super(dataMarshal, context, initArgs, syncCapabilityProvider, settableFuture);
        // Adds a default handler built around eventDispatcher to the sync session manager before
        // initialize(context) runs at the end of the constructor.
        syncSessionManager.addHandler(new SessionHandlers.Default(eventDispatcher));
        // Both lookups go through findLoggingDevice and give null for an unknown address, so a
        // real-time request for such an address gets a null source or sampling rate instead of an
        // exception.
        realTimeData = new RealTimeDataManager2(initArgs.getRealTimeOptions(), address -> {
            BleDevice d = BluetoothDeviceManager.this.findLoggingDevice(address);
            return d == null ? null : d.getRealTimeSource();
        }, eventDispatcher, address -> {
            BleDevice d = BluetoothDeviceManager.this.findLoggingDevice(address);
            return d == null ? null : d.getSamplingRate();
        });
        attachRealTimeData(realTimeData);
        initialize(context);
    }

    @Override
    boolean isDeviceDownloading(String macAddress) {
        // An address with no known device counts as not downloading.
        BleDevice d = findLoggingDevice(macAddress);
        return d != null && d.isDownloadingLoggedData();
    }

    /**
     * Pushes vivoactive/vivosmart devices through setup completion, then releases the device
     * once it has connected again.
     * @param device        The device to set up.
     */
    private void setupDeviceAfterConnect(BleDevice device) {
        // Only devices in these two model families get the milestone and setup sequence. Every
        // device, in any family, still gets the reconnect listener below.
        if (DeviceModel.VIVOACTIVE_FAMILY.contains(device.model())
                || DeviceModel.VIVOSMART_FAMILY.contains(device.model())) {
            // Any Throwable, including an interrupted sleep, is swallowed here, so a setup failure
            // never stops the reconnect step that follows.
            try {
                SyncStatusReporter reporter = ServiceLocator.getInstance().getCapability(device.address(), SyncStatusReporter.class);
                SetupCapability setupCapability = ServiceLocator.getInstance().getCapability(device.address(), SetupCapability.class);

                // Both capabilities must be present. The success milestone is reported twice, then
                // completeSetup runs, with 500 ms pauses after each call, about 1.5 s in all.
                // These sleeps block only the background thread that registerDevice uses.
                if (reporter != null && setupCapability != null) {
                    reporter.reportMilestone(SetupMilestone.FINISHED_WITH_SUCCESS);
                    Thread.sleep(500);

                    reporter.reportMilestone(SetupMilestone.FINISHED_WITH_SUCCESS);
                    Thread.sleep(500);

                    setupCapability.completeSetup();
                    Thread.sleep(500);
                }
                else {
                    LOGGER.d("Sync or Setup Capability Unavailable!");
                }
            }
            catch (Throwable e) {
                //eat it
            }
        }

        // The address is captured so the listener can pick out connection events for this device
        // alone.
        final String address = device.address();

        DeviceConnectionStateListener connectionListener = new DeviceConnectionStateListener() {
            @Override
            public void onDeviceConnected(final Device connectedDevice) {
                // The check and removal run on the background executor. A connection event for any
                // other address is ignored. The first matching event removes this listener and
                // releases the device.
                BackgroundExecutors.shared().execute(() -> {
                    if (connectedDevice.address().equals(address)) {
                        BluetoothDeviceManager.this.removeConnectionStateListener(this);
                        BluetoothDeviceManager.this.releaseDevice(connectedDevice.address());
                    }
                });
            }

            @Override
            public void onDeviceDisconnected(Device disconnectedDevice) {
                // no-op
            }

            @Override
            public void onDeviceConnectionFailed(Device failedDevice, FailureCode failureCode) {
                // no-op
            }
        };

        // The listener is added before reconnect is called, so a connection event caused by that
        // reconnect cannot be missed.
        BluetoothDeviceManager.this.addConnectionStateListener(connectionListener);

        ServiceLocator.getInstance().getConnectionManager().reconnect(device.address());
    }

    @Deprecated
    @Override
    public RealTimeDataManager getRealTimeDataManager() {
        // Returns the same RealTimeDataManager2 instance that the listener methods and every
        // created BleDevice use.
        return realTimeData;
    }

    @Override
    public void removeRealTimeDataListener(RealTimeDataListener rtdListener, Set<RealTimeDataType> types) {
        // Removes this listener for the given types only. realTimeData keeps any other listeners.
        realTimeData.removeListeners(rtdListener, types);
    }

    @Override
    public void removeRealTimeDataListener(String unitId, Set<RealTimeDataType> types) {
        // Disables the given data types for that one unit through realTimeData.
        realTimeData.disableRealTimeData(unitId, types);
    }

    @Override
    protected DeviceSession createDeviceSession(BleDevice remoteDevice) {
        // The sync source and the stored sync session are passed as suppliers, so they are looked
        // up when the session asks for them. The sync listeners are copied into a new list on each
        // call, giving the session a snapshot.
        DeviceSession deviceSession = new DeviceSession(this, remoteDevice, componentProvider.sessionExecutor(),
                () -> componentProvider.createSyncSource(remoteDevice.address(), config.getSyncOptions()),
                () -> syncSessionManager.getSessionStore().getSession(remoteDevice.address(), false),
                deviceListeners, () -> new ArrayList<>(syncListeners), createSessionContext(appContext), syncScheduler);
        // Registering the session lets the base manager track it before it is returned.
        registerSession(deviceSession);
        return deviceSession;
    }

    @Override
    public BleDevice registerDevice(DeviceInfoRecord deviceInfoDto) {
        // The cast holds because createDevice here always builds a BleDevice.
        final BleDevice registered = (BleDevice) super.registerDevice(deviceInfoDto);
        // Setup runs off the caller's thread because it sleeps and waits for a reconnect.
        BackgroundExecutors.shared().execute(() -> setupDeviceAfterConnect(registered));
        return registered;
    }

    @Override
    protected ListenableFuture<Void> startUsbSync(long unitId,
                                                  UsbDelegate usbDelegate,
                                                  SettableFuture<Boolean> initializationFinished,
                                                  boolean shouldCloseOnSuccess) {
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Void> pairDevice(ScannedDevice targetDevice, final PairingCallback userCallback) {
        PairingTask pairingTask;
        // Null arguments throw right away instead of producing a failed future.
        if (targetDevice == null) {
            throw new IllegalArgumentException("scannedDevice is null");
        }
        if (userCallback == null) {
            throw new IllegalArgumentException("userCallback is null");
        }
        // A device that is already known fails with code 9, reported both to the callback and
        // through the returned future. The exception is an address that is being unpaired, which
        // may be paired again.
        if (findDevice(targetDevice.address()) != null
                && !unpairingAddresses.contains(targetDevice.address())) {
            IllegalStateException e = new IllegalStateException("This device is already paired.");
            userCallback.pairingFailed(new PairingFailedException(9));
            return Futures.immediateFailedFuture(e);
        }
        // Assumes the scanned device is a ScannedBleDevice; any other kind fails this cast.
        ScannedBleDevice device = (ScannedBleDevice) targetDevice;
        // Checking and setting currentPairing under its own lock makes a second pairing attempt
        // made at the same time fail with code 10. The task is started only after the lock is
        // released.
        synchronized (currentPairing) {
            if (currentPairing.get() != null) {
                IllegalStateException e = new IllegalStateException(
                        "Device currently pairing, please wait until device completes");
                userCallback.pairingFailed(new PairingFailedException(10));
                return Futures.immediateFailedFuture(e);
            }
            // The new sync session, with a fresh token, is added to the session manager before the
            // pairing task that uses it is created.
            DeviceSyncSession deviceSyncSession = new DeviceSyncSession(device.address(), pairingTaskFactory.newSessionToken());
            syncSessionManager.addSession(deviceSyncSession);
            pairingTask = pairingTaskFactory.create(device, new PairingCallbackAdapter(userCallback, deviceListeners, this), appContext, device.getPairingInfo(), deviceSyncSession, componentProvider.pairingExecutor(), deviceStore, pairingOptions);
            currentPairing.set(new Pair<>(device.address(), pairingTask));
        }
        return pairingTask.start();
    }

    @Override
    public void addRealTimeDataListener(RealTimeDataListener rtdListener, Set<RealTimeDataType> types) {
        realTimeData.addListeners(rtdListener, types);
    }

    @Override
    public void addRealTimeDataListener(String unitId, Set<RealTimeDataType> types) {
        // Enables the given types for that unit through realTimeData; listeners added by the other
        // overload then receive the data.
        realTimeData.enableRealTimeData2(unitId, types);
    }

    @Override
    protected BleDevice createDevice(DeviceInfoRecord deviceInfoDto,
                                         InitArgs initArgs) {
        // Every device shares the manager's stores, dispatchers and realTimeData. It sends its
        // sync events to syncSessionManager.handleEvent and uses this manager as its delegate.
        return new BleDevice(
                deviceInfoDto,
                initArgs,
                componentProvider.deviceExecutor(),
                componentProvider.fileHandler(),
                componentProvider.settingsHandler(),
                settingsStore,
                fileTransferStore,
                deviceStore,
                capabilityStore,
                messageDispatcher,
                syncSessionManager::handleEvent,
                realTimeData,
                this,
                eventDispatcher);
    }

    /**
     * Bluetooth devices need no action when a unit id is assigned.
     */
    @Override
    protected void onUnitAssigned(long unitId, String address) {
        // no-op
    }

    @Override
    void onDeviceRemoved(String address) {

    }
}
