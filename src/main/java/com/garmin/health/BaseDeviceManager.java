package com.garmin.health;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.garmin.health.customlog.DataSource;
import com.garmin.health.customlog.LegacyLoggingStatus;
import com.garmin.health.customlog.LoggingSyncListener;
import com.garmin.health.internal.InitArgs;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * The device layer over a {@link ConnectionManager}: the paired devices and their sessions,
 * scanning, pairing one device at a time, forgetting, and connection events, which reach the
 * listeners on the main thread.
 *
 * @param <T> the task that runs a pairing
 */
public abstract class BaseDeviceManager<T> implements DeviceDelegate, DataLayer, LoggingStateDelegate {
    protected static final Logger2 LOGGER = Logger2.getLogger(BaseDeviceManager.class);

    protected final Context appContext;
    protected final InitArgs initArgs;
    protected final DataMarshal dataMarshal;
    protected final EventDispatcher eventDispatcher = new EventDispatcher();
    protected final SyncSessionManager syncSessionManager = new SyncSessionManager();
    protected final ComponentProvider componentProvider = new ComponentProvider();
    protected final Config config = new Config();
    protected final Set<DevicePairedStateListener> deviceListeners = new CopyOnWriteArraySet<>();
    protected final Set<LoggingSyncListener> syncListeners = new CopyOnWriteArraySet<>();
    protected final Executor syncScheduler = BackgroundExecutors.shared();
    /** Addresses being forgotten; they may be paired again meanwhile. */
    protected final Set<String> unpairingAddresses = ConcurrentHashMap.newKeySet();
    /** The pairing in progress, held until its device has reconnected after setup. */
    protected final AtomicReference<Pair<String, T>> currentPairing = new AtomicReference<>();
    protected final PairingTaskFactory pairingTaskFactory = new PairingTaskFactory();
    protected final DeviceDefinitionManager deviceStore = null;
    protected final Object pairingOptions = null;
    protected final FeatureSupportManager settingsStore;
    protected final ProtobufManager fileTransferStore;
    protected final ConnectIqManager capabilityStore = null;
    protected final LoggingCallbackManager messageDispatcher = new LoggingCallbackManager(syncListeners);

    private final ConnectionManager connectionManager;
    private final Map<String, BleDevice> devices = new ConcurrentHashMap<>();
    private final Map<String, DeviceSession> sessions = new ConcurrentHashMap<>();
    private final Set<GarminDeviceScanner> scanners = new CopyOnWriteArraySet<>();
    private final SettableFuture<DeviceProvider2> deviceProviderFuture;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile CompanionDelegate companionDelegate;

    protected BaseDeviceManager(DataMarshal dataMarshal, Context context, InitArgs initArgs,
                                SyncCapabilityProvider syncCapabilityProvider,
                                SettableFuture<DeviceProvider2> deviceProviderFuture) throws GarminHealthInitializationException {
        this.connectionManager = ServiceLocator.getInstance().getConnectionManager();
        if (connectionManager == null) {
            throw new GarminHealthInitializationException("No connection manager to reach the devices");
        }
        this.appContext = context.getApplicationContext();
        this.initArgs = initArgs;
        this.dataMarshal = dataMarshal;
        this.fileTransferStore = connectionManager.getProtobufManager();
        this.settingsStore = new FeatureSupportManager(new FeatureSupportStorage.MemoryDatabase(), fileTransferStore,
                connectionManager.getConfigurationProvider(), eventDispatcher);
        eventDispatcher.listeners.add(settingsStore);
        deviceListeners.add(settingsStore);
        this.deviceProviderFuture = deviceProviderFuture;
    }

    /**
     * Lets the real-time data follow the connections.
     */
    protected void attachRealTimeData(RealTimeDataManager2 realTimeData) {
        addConnectionStateListener(realTimeData);
    }

    /**
     * Starts following the link: connection events come in, and the paired devices are reconnected.
     */
    public void initialize(Context context) {
        connectionManager.setConnectionListener(this::onConnectionStateChanged);
        for (String address : devices.keySet()) {
            connectionManager.reconnect(address);
        }
        deviceProviderFuture.set(eventDispatcher);
    }

    /**
     * Stops scanning and following the link until {@link #initialize(Context)}.
     */
    public void shutdown() {
        scanners.clear();
        connectionManager.stopScan();
        connectionManager.setConnectionListener(null);
    }

    /**
     * A connected device gets its message handlers, paired or being paired; a paired one is told
     * its state, has its feature support verified, and the listeners hear of it.
     */
    private void onConnectionStateChanged(String address, ConnectionState state) {
        BleDevice device = devices.get(address);
        if (state == ConnectionState.CONNECTED) {
            DeviceSyncSource session = syncSessionManager.getSession(address, false);
            DeviceInfoRecord info = device == null ? null : device.deviceInfo();
            DeviceServices.connect(address, connectionManager.getConnectionInfo(address), connectionManager.getMessenger(address),
                    session == null ? Collections.emptyList() : session.getHandlers(address, info == null ? 0 : info.getUnitId(),
                            info == null ? 0 : info.getProductNumber()));
            if (info != null) DeviceServices.identify(info);
        } else if (state == ConnectionState.DISCONNECTED) {
            DeviceServices.disconnect(address);
        }
        if (device == null) {
            return;
        }
        device.onConnectionStateChanged(state);
        if (state == ConnectionState.CONNECTED) {
            settingsStore.verifyFeatureSupport(device);
        }
        mainHandler.post(() -> eventDispatcher.dispatch(device, state));
    }

    @Override
    public boolean addConnectionStateListener(DeviceConnectionStateListener listener) {
        return eventDispatcher.listeners.add(listener);
    }

    @Override
    public boolean removeConnectionStateListener(DeviceConnectionStateListener listener) {
        return eventDispatcher.listeners.remove(listener);
    }

    @Override
    public boolean addPairedStateListener(DevicePairedStateListener listener) {
        return deviceListeners.add(listener);
    }

    @Override
    public boolean removePairedStateListener(DevicePairedStateListener listener) {
        return deviceListeners.remove(listener);
    }

    @Override
    public boolean addLoggingSyncListener(LoggingSyncListener listener) {
        return syncListeners.add(listener);
    }

    @Override
    public boolean removeLoggingSyncListener(LoggingSyncListener listener) {
        return syncListeners.remove(listener);
    }

    @Override
    public void registerCompanionDeviceDelegate(CompanionDelegate delegate) {
        companionDelegate = delegate;
    }

    /**
     * @return what a companion app tells of the devices it holds, or null
     */
    public CompanionDelegate getCompanionDeviceDelegate() {
        return companionDelegate;
    }

    @Override
    public Set<Device> getPairedDevices() {
        return new HashSet<>(devices.values());
    }

    @Override
    public Device findDevice(String macAddress) {
        return devices.get(macAddress);
    }

    protected BleDevice findLoggingDevice(String macAddress) {
        return devices.get(macAddress);
    }

    @Override
    public boolean registerGarminDeviceScanner(GarminDeviceScanner scanner) {
        if (!scanners.add(scanner)) {
            return false;
        }
        if (scanners.size() == 1) {
            connectionManager.startScan(scanDispatcher);
        }
        return true;
    }

    @Override
    public boolean unregisterGarminDeviceScanner(GarminDeviceScanner scanner) {
        if (!scanners.remove(scanner)) {
            return false;
        }
        if (scanners.isEmpty()) {
            connectionManager.stopScan();
        }
        return true;
    }

    /** Hands each scan result to every registered scanner, on the main thread. */
    private final GarminDeviceScanner scanDispatcher = new GarminDeviceScanner() {
        @Override
        public void onScannedDevice(ScannedDevice device) {
            mainHandler.post(() -> {
                for (GarminDeviceScanner s : scanners) s.onScannedDevice(device);
            });
        }

        @Override
        public void onBatchScannedDevices(List<ScannedDevice> found) {
            mainHandler.post(() -> {
                for (GarminDeviceScanner s : scanners) s.onBatchScannedDevices(found);
            });
        }

        @Override
        public void onScanFailed(Integer errorCode) {
            mainHandler.post(() -> {
                for (GarminDeviceScanner s : scanners) s.onScanFailed(errorCode);
            });
        }
    };

    @Override
    public ListenableFuture<Void> forget(String macAddress) {
        BleDevice device = devices.get(macAddress);
        if (device == null) {
            return Futures.immediateFailedFuture(new IllegalArgumentException("No paired device " + macAddress));
        }
        unpairingAddresses.add(macAddress);
        try {
            connectionManager.disconnect(macAddress);
            devices.remove(macAddress);
            sessions.remove(macAddress);
            // A pairing still held for the device ends with it.
            releaseDevice(macAddress);
            onDeviceRemoved(macAddress);
            for (DevicePairedStateListener l : deviceListeners) l.onDeviceUnpaired(macAddress);
        } finally {
            unpairingAddresses.remove(macAddress);
        }
        return Futures.immediateFuture(null);
    }

    /**
     * Adds a newly bonded device to the paired devices.
     */
    public Device registerDevice(DeviceInfoRecord deviceInfo) {
        BleDevice device = createDevice(deviceInfo, initArgs);
        devices.put(deviceInfo.getMacAddress(), device);
        // Bonding left the device connected.
        device.onConnectionStateChanged(ConnectionState.CONNECTED);
        createDeviceSession(device);
        onUnitAssigned(deviceInfo.getUnitId(), deviceInfo.getMacAddress());
        return device;
    }

    /**
     * Ends the hold of the pairing of this device, once it has reconnected after its setup.
     */
    protected void releaseDevice(String macAddress) {
        Pair<String, T> pairing = currentPairing.get();
        if (pairing != null && pairing.first.equals(macAddress)) {
            currentPairing.compareAndSet(pairing, null);
        }
    }

    protected void registerSession(DeviceSession session) {
        sessions.put(session.getAddress(), session);
    }

    protected Context createSessionContext(Context context) {
        return context;
    }

    abstract boolean isDeviceDownloading(String macAddress);

    @Deprecated
    public abstract RealTimeDataManager getRealTimeDataManager();

    protected abstract DeviceSession createDeviceSession(BleDevice device);

    protected abstract ListenableFuture<Void> startUsbSync(long unitId, UsbDelegate usbDelegate,
                                                           SettableFuture<Boolean> initializationFinished,
                                                           boolean shouldCloseOnSuccess);

    protected abstract BleDevice createDevice(DeviceInfoRecord deviceInfo, InitArgs initArgs);

    protected abstract void onUnitAssigned(long unitId, String address);

    abstract void onDeviceRemoved(String address);

    /**
     * This link logs nothing: every source reads as not supported, or disconnected.
     */
    @Override
    public ListenableFuture<Void> queryLoggingStatus(String macAddress, DataSource source, Consumer<LegacyLoggingStatus> callback) {
        BleDevice device = devices.get(macAddress);
        callback.accept(new LegacyLoggingStatus(device != null && device.connectionState() == ConnectionState.CONNECTED
                ? LegacyLoggingStatus.State.NOT_SUPPORTED : LegacyLoggingStatus.State.DEVICE_DISCONNECTED));
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Void> setLoggingEnabled(String macAddress, DataSource source, boolean enable, Consumer<LegacyLoggingStatus> callback) {
        return queryLoggingStatus(macAddress, source, callback);
    }

    @Override
    public ListenableFuture<Void> setLoggingEnabledWithInterval(String macAddress, DataSource source, boolean enable, int interval, Consumer<LegacyLoggingStatus> callback) {
        return queryLoggingStatus(macAddress, source, callback);
    }

    /**
     * Looks up the paired devices, and tells the connection listeners of each change.
     */
    protected class EventDispatcher implements DeviceProvider2, ConnectionStateProvider {
        final Set<DeviceConnectionStateListener> listeners = new CopyOnWriteArraySet<>();

        @Override
        public boolean addListener(DeviceConnectionStateListener listener) {
            return listeners.add(listener);
        }

        @Override
        public boolean removeListener(DeviceConnectionStateListener listener) {
            return listeners.remove(listener);
        }

        @Override
        public ConnectionState getConnectionState(String macAddress) {
            BleDevice device = devices.get(macAddress);
            return device == null ? null : device.connectionState();
        }

        @Override
        public Device getDevice(String macAddress) {
            return devices.get(macAddress);
        }

        void dispatch(Device device, ConnectionState state) {
            for (DeviceConnectionStateListener l : listeners) {
                if (state == ConnectionState.CONNECTED) {
                    l.onDeviceConnected(device);
                } else if (state == ConnectionState.DISCONNECTED) {
                    l.onDeviceDisconnected(device);
                }
            }
        }
    }

    /**
     * The sync sessions by device, and the handlers each sync event goes through.
     */
    protected class SyncSessionManager {
        private final List<Consumer<DeviceSyncSource>> handlers = new ArrayList<>();
        private final Map<String, DeviceSyncSession> syncSessions = new ConcurrentHashMap<>();

        void addHandler(Consumer<DeviceSyncSource> handler) {
            handlers.add(handler);
        }

        void handleEvent(DeviceSyncSource source) {
            for (Consumer<DeviceSyncSource> h : handlers) h.accept(source);
        }

        void addSession(DeviceSyncSession session) {
            syncSessions.put(session.getMacAddress(), session);
        }

        SyncSessionManager getSessionStore() {
            return this;
        }

        /**
         * @return the device's sync session, made now when create is set and there is none
         */
        DeviceSyncSource getSession(String macAddress, boolean create) {
            return create
                    ? syncSessions.computeIfAbsent(macAddress, mac -> new DeviceSyncSession(mac, pairingTaskFactory.newSessionToken()))
                    : syncSessions.get(macAddress);
        }
    }

    /**
     * The executors and data-layer parts handed to devices, sessions and pairings.
     */
    protected class ComponentProvider {
        Executor sessionExecutor() { return BackgroundExecutors.shared(); }

        Executor pairingExecutor() { return BackgroundExecutors.shared(); }

        DeviceSyncSource createSyncSource(String macAddress, Object syncOptions) {
            return syncSessionManager.getSession(macAddress, true);
        }

        FileInsertCapability deviceExecutor() { return dataMarshal; }

        QueryCapability fileHandler() { return dataMarshal; }

        LoggingInsertCapability settingsHandler() { return dataMarshal; }
    }

    /**
     * How syncs run; the defaults.
     */
    protected static class Config {
        Object getSyncOptions() { return null; }
    }

    /**
     * Makes the task of each pairing.
     */
    protected class PairingTaskFactory {
        /**
         * @return what creates the first sync of a device being paired
         */
        PairingDelegate newSessionToken() {
            return new SimplePairingDelegate();
        }

        PairingTask create(ScannedBleDevice device, PairingCallbackAdapter callback, Context context, int pairingInfo,
                           DeviceSyncSession session, Executor executor, DeviceDefinitionManager store, Object options) {
            return new PairingTask(device, callback, context, session, executor);
        }
    }
}
