/*
 * Represents a Bluetooth device on top of AbstractDevice, adding logging control, real-time data
 * type reporting and an accelerometer sampling rate. The three logging methods each build the same
 * adapter, which turns a LegacyLoggingStatus into a Success or Failure for the caller's callback.
 * They pass that adapter, with the address and converted data source, to LoggingStateDelegate and
 * return the delegate's future. Real-time types are refreshed from the RealTimeDataProvider
 * whenever the device connects. SyncListenerForwarder relays sync events to an optional listener
 * on the main thread and to the LoggingCallbackManager.
 */
package com.garmin.health;

import android.os.Handler;
import android.os.Looper;

import com.garmin.device.realtime.AccelerometerSamplingRate;
import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.health.customlog.LegacyLoggingStatus;
import com.garmin.health.customlog.LoggingConfiguration;
import com.garmin.health.customlog.LoggingError;
import com.garmin.health.customlog.LoggingSyncListener;
import com.garmin.health.customlog.LoggingType;
import com.garmin.health.internal.InitArgs;
import com.garmin.health.sync.SyncException;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Consumer;

import kotlin.jvm.functions.Function1;

public class BleDevice extends AbstractDevice implements Device {

    private final LoggingCallbackManager loggingManager;
    private final RealTimeDataProvider realTimeManager;
    private final LoggingStateDelegate loggingStateDelegate;

    /**
     * Defaults to 25 Hz; samplingFrequency overwrites it with any value and getSamplingRate reads
     * it back.
     */
    private AccelerometerSamplingRate samplingRate = AccelerometerSamplingRate.TWENTY_FIVE_HERTZ;
    /**
     * Holds every type until a connection replaces it with the provider's set; null stands for no
     * supported types.
     */
    private Set<RealTimeDataType> realTimeDataTypes = EnumSet.allOf(RealTimeDataType.class);

    public BleDevice(
        DeviceInfoRecord dto,
        InitArgs initArgs,
        FileInsertCapability capability,
        QueryCapability queryCapability,
        LoggingInsertCapability loggingInsertCapability,
        FeatureSupportManager featureSupportManager,
        ProtobufManager protobufManager,
        DeviceDefinitionManager deviceDefinitionManager,
        ConnectIqManager connectIqManager,
        LoggingCallbackManager loggingCallbackManager,
        Consumer<DeviceSyncSource> handlerConsumer,
        RealTimeDataProvider realTimeManager,
        LoggingStateDelegate loggingStateDelegate,
        DeviceProvider deviceProvider
    ) {
        super(dto, initArgs, capability, queryCapability, loggingInsertCapability,
                featureSupportManager, protobufManager, deviceDefinitionManager, connectIqManager, handlerConsumer,
            loggingCallbackManager, deviceProvider, loggingStateDelegate);
        this.loggingManager = loggingCallbackManager;
        this.realTimeManager = realTimeManager;
        this.loggingStateDelegate = loggingStateDelegate;
    }

    @Override
    public void onConnectionStateChanged(ConnectionState connectionState) {
        // The superclass handles the state change first; the cache is refreshed only on CONNECTED,
        // so other states keep the last set.
        super.onConnectionStateChanged(connectionState);
        if (connectionState == ConnectionState.CONNECTED) {
            // Cache the real time data types on connect.
            Set<RealTimeDataType> realTimeDataTypes = realTimeManager.getDataTypes(macAddress);
            // An empty set from the provider is stored as null, which supportedRealTimeTypes then
            // returns as null rather than an empty set.
            this.realTimeDataTypes = realTimeDataTypes.isEmpty() ? null : realTimeDataTypes;

            // We manually remove Real time accelerometer from vA_3
            if (this.realTimeDataTypes != null
                    && (model() == DeviceModel.VIVOACTIVE_3 || model() == DeviceModel.VIVOACTIVE_3_MUSIC)) {
                this.realTimeDataTypes.remove(RealTimeDataType.ACCELEROMETER);
            }
        }
    }

    @Override
    public ListenableFuture<Void> downloadLoggedData() {
        // Delegates to the inherited download start and returns its future unchanged.
        return super.startLoggedDataDownload();
    }

    @Override
    public ListenableFuture<Void> getLoggingStatus(
        LoggingType loggingType,
        Function1 callback
    ) {

        // Both LOGGING_ON and LOGGING_OFF count as a valid answer and are wrapped as a
        // LoggingConfiguration. Any other state becomes a Failure carrying the LoggingError
        // derived from that status.
        Consumer<LegacyLoggingStatus> delegateCallback = loggingStatus -> {
            if (loggingStatus.getState() == LegacyLoggingStatus.State.LOGGING_ON
                    || loggingStatus.getState() == LegacyLoggingStatus.State.LOGGING_OFF) {
                callback.invoke(new Success<>(new LoggingConfiguration(loggingStatus)));
            } else {
                callback.invoke(new Failure<>(LoggingError.CREATOR.getLoggingError(loggingStatus)));
            }
        };

        // The callback runs only when the delegate delivers a status; the returned future is the
        // delegate's own.
        return loggingStateDelegate.queryLoggingStatus(address(), LoggingType.CREATOR.convertToDataSource(loggingType), delegateCallback);
    }

    @Override
    public ListenableFuture<Void> setLogging(
        LoggingType loggingType,
        boolean enable,
        Function1 callback
    ) {

        // Uses the same status-to-result mapping as getLoggingStatus, so a successful enable or
        // disable reports the resulting configuration.
        Consumer<LegacyLoggingStatus> delegateCallback = loggingStatus -> {
            if (loggingStatus.getState() == LegacyLoggingStatus.State.LOGGING_ON
                    || loggingStatus.getState() == LegacyLoggingStatus.State.LOGGING_OFF) {
                callback.invoke(new Success<>(new LoggingConfiguration(loggingStatus)));
            } else {
                callback.invoke(new Failure<>(LoggingError.CREATOR.getLoggingError(loggingStatus)));
            }
        };

        return loggingStateDelegate.setLoggingEnabled(address(), LoggingType.CREATOR.convertToDataSource(loggingType), enable, delegateCallback);
    }

    @Override
    public ListenableFuture<Void> setLoggingWithInterval(
        LoggingType loggingType,
        boolean enable,
        int recordingInterval,
        Function1 callback
    ) {

        // Uses the same mapping as the other logging methods; recordingInterval is forwarded to
        // the delegate unchanged.
        Consumer<LegacyLoggingStatus> delegateCallback = loggingStatus -> {
            if (loggingStatus.getState() == LegacyLoggingStatus.State.LOGGING_ON
                    || loggingStatus.getState() == LegacyLoggingStatus.State.LOGGING_OFF) {
                callback.invoke(new Success<>(new LoggingConfiguration(loggingStatus)));
            } else {
                callback.invoke(new Failure<>(LoggingError.CREATOR.getLoggingError(loggingStatus)));
            }
        };

        return loggingStateDelegate.setLoggingEnabledWithInterval(
            address(),
            LoggingType.CREATOR.convertToDataSource(loggingType),
            enable,
            recordingInterval,
            delegateCallback
        );
    }

    /**
     * Always returns true, since the rate is only stored in the field.
     */
    @Override
    public boolean samplingFrequency(AccelerometerSamplingRate samplingRate) {
        this.samplingRate = samplingRate;
        return true;
    }

    @Override
    public boolean isDownloadingLoggedData() {
        return super.isLoggedDataDownloading();
    }

    public AccelerometerSamplingRate getSamplingRate() {
        return samplingRate;
    }

    @Override
    public Set<RealTimeDataType> supportedRealTimeTypes() {
        // The field is read once into a local, so the null check and the wrapped set refer to the
        // same value even if a reconnect replaces it. Callers get a read-only view.
        Set<RealTimeDataType> realTimeDataTypes = this.realTimeDataTypes;
        return realTimeDataTypes == null ? null : Collections.unmodifiableSet(realTimeDataTypes);
    }

    /**
     * Lets a LoggingSyncListener and a LoggingCallbackManager both receive sync events; either may
     * be null, and a null one is skipped. Listener calls are posted to the main looper and run
     * later, while the manager is called directly on the thread delivering the event.
     */
    private static class SyncListenerForwarder implements LoggingSyncListener {
        private final LoggingSyncListener syncListener;
        /**
         * Bound to the main looper explicitly, so the forwarder can be constructed on any thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final LoggingCallbackManager callbackManager;

        public SyncListenerForwarder(LoggingSyncListener syncListener, LoggingCallbackManager callbackManager) {
            this.syncListener = syncListener;
            this.callbackManager = callbackManager;
        }

        /**
         * Forwards only to the callback manager.
         */
        public SyncListenerForwarder(LoggingCallbackManager callbackManager) {
            this(null, callbackManager);
        }

        @Override
        public void onServiceDisconnected() {
            if (syncListener != null) {
                mainHandler.post(syncListener::onServiceDisconnected);
            }

            if (callbackManager != null) {
                callbackManager.onServiceDisconnected();
            }
        }

        @Override
        public void onSyncComplete(Device device) {
            if (syncListener != null) {
                mainHandler.post(() -> syncListener.onSyncComplete(device));
            }

            if (callbackManager != null) {
                callbackManager.onSyncComplete(device);
            }
        }

        @Override
        public void onSyncFailed(Device device, SyncException e) {
            if (syncListener != null) {
                mainHandler.post(() -> syncListener.onSyncFailed(device, e));
            }

            if (callbackManager != null) {
                callbackManager.onSyncFailed(device, e);
            }
        }

        @Override
        public void onSyncProgress(Device device, int totalRecords) {
            if (syncListener != null) {
                // totalRecords is captured by the posted lambda, so the listener gets this call's
                // value even though it runs later.
                mainHandler.post(() -> syncListener.onSyncProgress(device, totalRecords));
            }

            if (callbackManager != null) {
                callbackManager.onSyncProgress(device, totalRecords);
            }
        }

        @Override
        public void onSyncStarted(Device device) {
            if (syncListener != null) {
                mainHandler.post(() -> syncListener.onSyncStarted(device));
            }

            if (callbackManager != null) {
                callbackManager.onSyncStarted(device);
            }
        }
    }

    /**
     * Ignores both arguments and returns a future that is already complete with a null value.
     */
    public static ListenableFuture<Void> emptyFuture(String address, long unitData) {
        return Futures.immediateFuture(null);
    }
}
