package com.garmin.health;

import com.garmin.health.customlog.DataSource;
import com.garmin.health.customlog.LoggingType;
import com.garmin.health.internal.InitArgs;
import com.garmin.health.settings.ConnectIqItem;
import com.garmin.health.settings.Feature;
import com.garmin.health.settings.SupportStatus;
import com.garmin.health.sync.SyncException;
import com.garmin.proto.generated.GDIDeviceStatus;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import kotlin.jvm.functions.Function1;

/**
 * A paired device: what it told about itself when it bonded, its connection state, and the
 * requests that go to it.
 */
public abstract class AbstractDevice implements Device {
    /** How long a device has to answer a request. */
    private static final long REQUEST_TIMEOUT_SECONDS = 3;

    protected final String macAddress;
    private final DeviceInfoRecord deviceInfo;
    private final FeatureSupportManager featureSupportManager;
    private final ProtobufManager protobufManager;
    private volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;

    protected AbstractDevice(DeviceInfoRecord deviceInfo, InitArgs initArgs, FileInsertCapability fileInsertCapability,
                             QueryCapability queryCapability, LoggingInsertCapability loggingInsertCapability,
                             FeatureSupportManager featureSupportManager, ProtobufManager protobufManager,
                             DeviceDefinitionManager deviceDefinitionManager, ConnectIqManager connectIqManager,
                             Consumer<DeviceSyncSource> handlerConsumer, LoggingCallbackManager loggingCallbackManager,
                             DeviceProvider deviceProvider, LoggingStateDelegate loggingStateDelegate) {
        this.deviceInfo = deviceInfo;
        this.macAddress = deviceInfo.getMacAddress();
        this.featureSupportManager = featureSupportManager;
        this.protobufManager = protobufManager;
    }

    DeviceInfoRecord deviceInfo() {
        return deviceInfo;
    }

    public void onConnectionStateChanged(ConnectionState connectionState) {
        this.connectionState = connectionState;
    }

    @Override public ConnectionState connectionState() { return connectionState; }

    @Override public String address() { return macAddress; }

    @Override public String friendlyName() { return deviceInfo.getDeviceName(); }

    @Override public long unitId() { return deviceInfo.getUnitId(); }

    @Override public int firmwareVersion() { return deviceInfo.getSoftwareVersion(); }

    @Override public DeviceModel model() { return deviceInfo.getModel(); }

    /**
     * @return 0: the SDK has no picture of the device; the app chooses one by model
     */
    @Override public int image() { return 0; }

    /**
     * @return the real-time service of the device while it is connected, else null
     */
    public RealTimeService getRealTimeSource() {
        return ServiceLocator.getInstance().getConnectionManager().getRealTimeService(macAddress);
    }

    /**
     * Asks the device for its battery level.
     */
    @Override
    public ListenableFuture<Integer> batteryPercentage() {
        SettableFuture<GDIDeviceStatus.RemoteDeviceBatteryStatusResponse> response = SettableFuture.create();
        protobufManager.sendRequest(macAddress, unitId(), GDIDeviceStatus.RemoteDeviceBatteryStatusRequest.newBuilder(),
                response, REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        return Futures.transform(response, r -> r.getCurrentBatteryLevel(), MoreExecutors.directExecutor());
    }

    @Override
    public SetupState setupState() {
        return featureSupportManager == null ? SetupState.COMPLETE : featureSupportManager.peekSetupState(this);
    }

    private SupportStatus status(Feature feature) {
        return featureSupportManager == null ? SupportStatus.WAITING_UNKNOWN
                : featureSupportManager.getFeatureSupportStatus(macAddress, feature);
    }

    @Override public SupportStatus notificationSupportStatus() { return status(Feature.NOTIFICATIONS); }

    @Override public SupportStatus dataLoggingSupportStatus() { return status(Feature.DATA_LOGGING); }

    @Override public SupportStatus connectIqLaunchSupportStatus() { return status(Feature.CONNECT_IQ_APP_LAUNCH); }

    @Override public SupportStatus batteryPercentageSupportStatus() { return status(Feature.ON_DEMAND_BATTERY_PERCENTAGE); }

    @Override
    public Set<LoggingType> supportedLoggingTypes() {
        Set<LoggingType> types = new HashSet<>();
        if (featureSupportManager != null) {
            for (DataSource source : featureSupportManager.getDataSources(macAddress)) types.add(new LoggingType(source));
        }
        return types;
    }

    /**
     * Logged data is not downloaded over this link.
     */
    protected ListenableFuture<Void> startLoggedDataDownload() {
        return Futures.immediateFailedFuture(new SyncException("No logged-data download for " + macAddress));
    }

    protected boolean isLoggedDataDownloading() {
        return false;
    }

    /**
     * The device has no ConnectIQ applications to launch.
     */
    @Override
    public ListenableFuture<List<ConnectIqItem>> getLaunchableConnectIqApps() {
        return Futures.immediateFuture(Collections.emptyList());
    }

    @Override
    public ListenableFuture<Boolean> launchConnectIqApp(ConnectIqItem app) {
        return Futures.immediateFuture(false);
    }

    public abstract ListenableFuture<Void> getLoggingStatus(LoggingType loggingType, Function1 callback);

    public abstract ListenableFuture<Void> setLogging(LoggingType loggingType, boolean enable, Function1 callback);

    public abstract ListenableFuture<Void> setLoggingWithInterval(LoggingType loggingType, boolean enable,
                                                                  int recordingInterval, Function1 callback);

    @Override
    public String toString() {
        return friendlyName() + " (" + macAddress + ")";
    }
}
