package com.garmin.health;

import com.garmin.health.customlog.AccelerometerConfiguration;
import com.garmin.health.customlog.ActigraphyConfiguration;
import com.garmin.health.customlog.DataSource;
import com.garmin.health.customlog.IIRFilterSpecification;
import com.garmin.health.customlog.LegacyLoggingResult;
import com.garmin.health.customlog.LoggingError;
import com.garmin.health.customlog.LoggingType;
import com.garmin.health.customlog.ZeroCrossingConfiguration;
import com.garmin.health.database.dtos.EnhancedBBIDto;
import com.garmin.health.internal.InitArgs;
import com.garmin.health.licensing.LicenseProto;
import com.garmin.health.proto.HSAProto;
import com.garmin.health.settings.ConnectIqItem;
import com.garmin.health.settings.Feature;
import com.garmin.health.settings.SupportStatus;
import com.garmin.health.sync.SyncException;
import com.garmin.proto.generated.GDIDeviceStatus;
import com.garmin.proto.generated.GDIHSAData;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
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
    /** How long a device has to name its files once asked for a sync. */
    private static final long SYNC_TIMEOUT_SECONDS = 30;
    /** The generic requests that read or, with data, set a logging configuration. */
    static final int ACTIGRAPHY_CONFIG_ID = 6;
    static final int ACCELEROMETER_CONFIG_ID = 7;
    static final int ZERO_CROSSING_CONFIG_ID = 8;

    protected final String macAddress;
    private final DeviceInfoRecord deviceInfo;
    private final FeatureSupportManager featureSupportManager;
    private final ProtobufManager protobufManager;
    private final LoggingCallbackManager loggingCallbackManager;
    private final LoggingInsertCapability loggingInsertCapability;
    private final LicenseChecker licenseChecker;
    private volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;
    private volatile boolean downloading;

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
        this.loggingCallbackManager = loggingCallbackManager;
        this.loggingInsertCapability = loggingInsertCapability;
        this.licenseChecker = initArgs.getRealTimeOptions();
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
        return featureSupportManager.peekSetupState(this);
    }

    private SupportStatus status(Feature feature) {
        return featureSupportManager.getFeatureSupportStatus(macAddress, feature);
    }

    @Override public SupportStatus notificationSupportStatus() { return status(Feature.NOTIFICATIONS); }

    @Override public SupportStatus dataLoggingSupportStatus() { return status(Feature.DATA_LOGGING); }

    @Override public SupportStatus connectIqLaunchSupportStatus() { return status(Feature.CONNECT_IQ_APP_LAUNCH); }

    @Override public SupportStatus batteryPercentageSupportStatus() { return status(Feature.ON_DEMAND_BATTERY_PERCENTAGE); }

    @Override public SupportStatus loggingConfigurationSupportStatus() { return status(Feature.DATA_LOGGING); }

    /**
     * Reads the configuration from the device's answer.
     */
    private interface ConfigurationParser {
        Object parse(ByteString data) throws InvalidProtocolBufferException;
    }

    /**
     * Sends the generic request that reads the configuration or, with a setting, sets it. The
     * callback gets a Success with the configuration the device keeps, or a Failure: NOT_SUPPORTED
     * when the device does not know the request, DEVICE_DISCONNECTED when it does not answer.
     */
    private ListenableFuture<Void> configure(int id, MessageLite setting, ConfigurationParser parser, Function1 callback) {
        GDIHSAData.HSAGenericRequest.Builder request = GDIHSAData.HSAGenericRequest.newBuilder().setId(id);
        if (setting != null) {
            request.setData(setting.toByteString());
        }
        SettableFuture<GDIHSAData.HSAGenericResponse> response = SettableFuture.create();
        protobufManager.sendRequest(macAddress, unitId(), request, response, REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        ListenableFuture<Void> answered = Futures.transform(response, r -> {
            Object configuration = null;
            if (r != null && r.getStatus() == GDIHSAData.HSAGenericResponse.ResponseStatus.OK && r.getId() == id) {
                try {
                    configuration = parser.parse(r.getData());
                } catch (InvalidProtocolBufferException e) {
                    configuration = null;
                }
            }
            callback.invoke(configuration != null ? new Success<>(configuration) : new Failure<>(LoggingError.NOT_SUPPORTED));
            return null;
        }, MoreExecutors.directExecutor());
        return Futures.catching(answered, Exception.class, e -> {
            callback.invoke(new Failure<>(LoggingError.DEVICE_DISCONNECTED));
            return null;
        }, MoreExecutors.directExecutor());
    }

    private static List<ActigraphyConfiguration> actigraphy(ByteString data) throws InvalidProtocolBufferException {
        List<ActigraphyConfiguration> configurations = new ArrayList<>();
        for (HSAProto.HSAActigraphyConfig config : HSAProto.HSAActigraphyConfigs.parseFrom(data).getConfigList()) {
            configurations.add(new ActigraphyConfiguration(config));
        }
        return configurations;
    }

    /**
     * The configuration as the device takes it; an unset threshold or flag stays unset.
     */
    private static HSAProto.HSAActigraphyConfig actigraphy(ActigraphyConfiguration configuration) {
        HSAProto.HSAActigraphyConfig.Builder config = HSAProto.HSAActigraphyConfig.newBuilder();
        if (configuration.getZeroCrossingThreshold() != null) config.setZcrossThresholdMg(configuration.getZeroCrossingThreshold());
        if (configuration.getTimeAboveThreshold_threshold() != null) config.setTatThresholdMg(configuration.getTimeAboveThreshold_threshold());
        if (configuration.getEnergyThreshold() != null) config.setEnergyThresholdMg(configuration.getEnergyThreshold());
        if (configuration.getFilterBeforeMagnitude() != null) config.setFilterBeforeMag(configuration.getFilterBeforeMagnitude());
        for (IIRFilterSpecification filter : configuration.getIirFilterSpecificationList()) {
            config.addFilter(HSAProto.HSAActigraphyConfig.IIRFilter.newBuilder().setA1(filter.getA1()).setA2(filter.getA2())
                    .setB0(filter.getB0()).setB1(filter.getB1()).setB2(filter.getB2()));
        }
        return config.build();
    }

    @Override
    public ListenableFuture<Void> getActigraphyConfigurations(Function1 callback) {
        return configure(ACTIGRAPHY_CONFIG_ID, null, AbstractDevice::actigraphy, callback);
    }

    @Override
    public ListenableFuture<Void> setActigraphyConfigurations(ActigraphyConfiguration first, ActigraphyConfiguration second,
                                                              ActigraphyConfiguration third, Function1 callback) {
        HSAProto.HSAActigraphyConfigs configs = HSAProto.HSAActigraphyConfigs.newBuilder()
                .addConfig(actigraphy(first)).addConfig(actigraphy(second)).addConfig(actigraphy(third)).build();
        return configure(ACTIGRAPHY_CONFIG_ID, configs, AbstractDevice::actigraphy, callback);
    }

    private static AccelerometerConfiguration accelerometer(ByteString data) throws InvalidProtocolBufferException {
        return new AccelerometerConfiguration(HSAProto.HSAAccelerometerConfig.parseFrom(data).getCanSleep());
    }

    @Override
    public ListenableFuture<Void> getAccelerometerConfiguration(Function1 callback) {
        return configure(ACCELEROMETER_CONFIG_ID, null, AbstractDevice::accelerometer, callback);
    }

    @Override
    public ListenableFuture<Void> setAccelerometerConfiguration(boolean allowSleep, Function1 callback) {
        return configure(ACCELEROMETER_CONFIG_ID, HSAProto.HSAAccelerometerConfig.newBuilder().setCanSleep(allowSleep).build(),
                AbstractDevice::accelerometer, callback);
    }

    private static ZeroCrossingConfiguration zeroCrossing(ByteString data) throws InvalidProtocolBufferException {
        HSAProto.HSAZeroCrossingConfig config = HSAProto.HSAZeroCrossingConfig.parseFrom(data);
        return new ZeroCrossingConfiguration(config.getEnabled(), (short) config.getDeadbandMg());
    }

    @Override
    public ListenableFuture<Void> getZeroCrossingConfiguration(Function1 callback) {
        return configure(ZERO_CROSSING_CONFIG_ID, null, AbstractDevice::zeroCrossing, callback);
    }

    @Override
    public ListenableFuture<Void> setZeroCrossingConfiguration(boolean enabled, short deadband, Function1 callback) {
        return configure(ZERO_CROSSING_CONFIG_ID, HSAProto.HSAZeroCrossingConfig.newBuilder().setEnabled(enabled).setDeadbandMg(deadband).build(),
                AbstractDevice::zeroCrossing, callback);
    }

    @Override
    public Set<LoggingType> supportedLoggingTypes() {
        Set<LoggingType> types = new HashSet<>();
        Set<DataSource> sources = featureSupportManager.getDataSources(macAddress);
        if (sources != null) {
            for (DataSource source : sources) types.add(new LoggingType(source));
        }
        return types;
    }

    /**
     * Downloads what the connected device logged: asks it for a sync, and once it names the
     * logged-data files it holds, fetches each, runs it through the file processors, keeps the
     * rows and has the device delete the files. The sync listeners hear it start, the records
     * gathered after each file, and its end.
     */
    protected ListenableFuture<Void> startLoggedDataDownload() {
        if (connectionState != ConnectionState.CONNECTED) {
            return Futures.immediateFailedFuture(new SyncException(macAddress + " is not connected"));
        }
        downloading = true;
        return BackgroundExecutors.executor().submit(() -> {
            loggingCallbackManager.onSyncStarted(this);
            try {
                download(DeviceServices.requestSync(macAddress).get(SYNC_TIMEOUT_SECONDS, TimeUnit.SECONDS));
            } catch (Exception e) {
                downloading = false;
                SyncException failure = new SyncException("The download of the logged data failed",
                        e instanceof ExecutionException ? e.getCause() : e);
                loggingCallbackManager.onSyncFailed(this, failure);
                throw failure;
            }
            downloading = false;
            loggingCallbackManager.onSyncComplete(this);
            return null;
        });
    }

    private void download(Set<Integer> fileTypes) throws Exception {
        if (!fileTypes.contains((int) FileType.MONITORING.code())) {
            return;
        }
        FileTransferService transfer = ServiceLocator.getInstance().getCapability(macAddress, FileTransferService.class);
        List<FileProcessor> processors = processors(macAddress, licenseChecker);
        LegacyLoggingResult result = new LegacyLoggingResult();
        List<Integer> files = transfer.listFiles(FileType.MONITORING.code());
        for (int index : files) {
            process(transfer.readFile(index), processors);
            for (FileProcessor processor : processors) processor.populateSyncResult(result);
            loggingCallbackManager.onSyncProgress(this, result.getActigraphyList().size() + result.getEnhancedBBIList().size());
        }
        loggingInsertCapability.insertActigraphy(result.getActigraphyList());
        loggingInsertCapability.insertEnhancedBbi(result.getEnhancedBBIList());
        for (int index : files) transfer.deleteFile(index);
    }

    /**
     * The processors of one download's files: actigraphy, and enhanced BBI, each kept as the
     * licence allows.
     */
    static List<FileProcessor> processors(String macAddress, LicenseChecker licence) {
        return List.of(new ActigraphySync(macAddress, licence),
                new LoggingFeatureFileProcessor<EnhancedBBIDto, EnhancedBbiCollector>(LicenseProto.LoggingFeature.LOGGING_ENHANCED_BBI, licence) {
                    @Override protected void registerListeners(MesgBroadcaster broadcaster, EnhancedBbiCollector collector) {
                        broadcaster.addListener(FitMessage.BBI_MESG_NUM, collector);
                    }

                    @Override protected EnhancedBbiCollector createProcessor() { return new EnhancedBbiCollector(macAddress); }

                    @Override public void setSyncId(long syncId) { }

                    @Override public void setTimeZone(TimeZone timeZone) { }

                    @Override public void populateSyncResult(LegacyLoggingResult syncResult) {
                        syncResult.setEnhancedBBIList(getResults());
                    }
                });
    }

    /**
     * Runs one logged-data FIT file through the processors.
     */
    static void process(byte[] file, List<FileProcessor> processors) throws FitParseException {
        MesgBroadcaster broadcaster = new MesgBroadcaster(new FitMesgFactory());
        for (FileProcessor processor : processors) processor.startProcessing(broadcaster);
        broadcaster.run(new ByteArrayInputStream(file));
        for (FileProcessor processor : processors) processor.finishProcessing();
    }

    protected boolean isLoggedDataDownloading() {
        return downloading;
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
