package com.garmin.health;

import android.os.Handler;
import android.os.Looper;

import com.garmin.device.realtime.AccelerometerSamplingRate;
import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.RealTimeParser;
import com.garmin.device.realtime.RealTimeResult;
import com.garmin.device.realtime.listeners.RealTimeDataListener;
import com.garmin.device.realtime.util.RealTimeUuidDefinition;
import com.garmin.health.bluetooth.FailureCode;
import com.garmin.health.licensing.LicenseProto;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Enables real time data types on devices and relays licensed real time updates to registered listeners.
 */
public class RealTimeDataManager2 implements RealTimeDataManager, DeviceConnectionStateListener, RealTimeDataListener, RealTimeDataProvider
{
    private static final Logger2 log = Logger2.getLogger(RealTimeDataManager2.class);

    /**
     * A data type without an entry maps to a null feature, which is passed to isLicensed as is.
     */
    private static final Map<RealTimeDataType, LicenseProto.RealTimeFeature> licensedFeatures = new EnumMap<>(RealTimeDataType.class);

    static {
        licensedFeatures.put(RealTimeDataType.ACCELEROMETER, LicenseProto.RealTimeFeature.REAL_TIME_ACCELEROMETER);
        licensedFeatures.put(RealTimeDataType.ASCENT, LicenseProto.RealTimeFeature.REAL_TIME_FLOORS_CLIMBED);
        licensedFeatures.put(RealTimeDataType.BODY_BATTERY, LicenseProto.RealTimeFeature.REAL_TIME_BODY_BATTERY);
        licensedFeatures.put(RealTimeDataType.CALORIES, LicenseProto.RealTimeFeature.REAL_TIME_CALORIES);
        licensedFeatures.put(RealTimeDataType.HEART_RATE, LicenseProto.RealTimeFeature.REAL_TIME_HEART_RATE);
        licensedFeatures.put(RealTimeDataType.HEART_RATE_VARIABILITY, LicenseProto.RealTimeFeature.REAL_TIME_HEART_RATE_VARIABILITY);
        licensedFeatures.put(RealTimeDataType.INTENSITY_MINUTES, LicenseProto.RealTimeFeature.REAL_TIME_INTENSITY_MINUTES);
        licensedFeatures.put(RealTimeDataType.RESPIRATION, LicenseProto.RealTimeFeature.REAL_TIME_RESPIRATION);
        licensedFeatures.put(RealTimeDataType.SPO2, LicenseProto.RealTimeFeature.REAL_TIME_PULSE_OX);
        licensedFeatures.put(RealTimeDataType.STEPS, LicenseProto.RealTimeFeature.REAL_TIME_STEPS);
        licensedFeatures.put(RealTimeDataType.STRESS, LicenseProto.RealTimeFeature.REAL_TIME_STRESS);
    }

    /**
     * Callbacks from this class are delivered through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Used by onDataUpdate to check if the partner can receive
     * data for a given real time data type.
     */
    private final LicenseChecker licenseChecker;
    /**
     * Function to query the real time service of a device by address.
     * Used for enabling and disabling real time data types on a device.
     */
    private final java.util.function.Function<String, RealTimeService> realTimeServiceProvider;
    /**
     * Looks up paired devices by address.
     */
    private final DeviceProvider deviceProvider;
    /**
     * Every callback registered for any real time data type.
     * It is initialized in the constructor such that there is a key for every possible enum value.
     */
    private final ConcurrentHashMap<RealTimeDataType, CopyOnWriteArraySet<RealTimeDataListener>> listenersByType;
    /**
     * The {@link RealTimeDataType}s enabled for each device address.
     * These are re-enabled on connect.
     */
    private final ConcurrentHashMap<String, Set<RealTimeDataType>> dataTypesByAddress;
    /**
     * Used to fetch the real time accelerometer sampling rate when enabling accelerometer data.
     */
    private java.util.function.Function<String, AccelerometerSamplingRate> samplingRateProvider;

    public RealTimeDataManager2(final LicenseChecker checker, final java.util.function.Function<String, RealTimeService> realTimeServiceFunction, final DeviceProvider provider, final java.util.function.Function<String, AccelerometerSamplingRate> accelerometerSamplingRateFunction)
    {
        licenseChecker = checker;
        realTimeServiceProvider = realTimeServiceFunction;
        deviceProvider = provider;
        samplingRateProvider = accelerometerSamplingRateFunction;

        // Every enum value gets a set before the map is assigned, so the requireNonNull checks
        // hold for any type. CopyOnWriteArraySet lets listeners change while an update is being
        // iterated, and it ignores duplicate registrations.
        final ConcurrentHashMap<RealTimeDataType, CopyOnWriteArraySet<RealTimeDataListener>> localMap = new ConcurrentHashMap<>();
        for (final RealTimeDataType type : RealTimeDataType.values()) {
            localMap.put(type, new CopyOnWriteArraySet<>());
        }
        listenersByType = localMap;
        dataTypesByAddress = new ConcurrentHashMap<>();
    }

    /**
     * Calls {@link RealTimeService#disable(RealTimeDataListener, RealTimeDataType)} on every {@link RealTimeDataType} present in the provided set.
     * @param deviceAddress The mac address of the device to disable real time types on.
     * @param types The set of types to disable.
     */
    private synchronized void disableTypesOnDevice(final String deviceAddress, final Set<RealTimeDataType> types) {
        // Synchronized together with enableTypesOnDevice, so enable and disable batches queued on
        // the background executor never interleave.
        final RealTimeService realTimeService = realTimeServiceProvider.apply(deviceAddress);
        if (realTimeService == null) {
            log.warn("Garmin Health SDK failed to disable real time types, likely because BLE connection severed.");
            return;
        }
        for (RealTimeDataType type : types) {
            realTimeService.disable(this, type);
        }
    }

    /**
     * Calls {@link RealTimeService#enable(RealTimeDataListener, RealTimeDataType)} or, for accelerometer data,
     * {@link RealTimeService#enableWithSamplingRate(RealTimeDataListener, RealTimeDataType, int)} on every data type in the provided set.
     * @param deviceAddress The mac address of the device to enable real time types on.
     * @param types The set of types to enable.
     */
    private synchronized void enableTypesOnDevice(final String deviceAddress, final Set<RealTimeDataType> types) {
        final RealTimeService realTimeService = realTimeServiceProvider.apply(deviceAddress);
        if (realTimeService == null) {
            log.warn("Garmin Health SDK failed to enable real time types, likely because BLE connection severed.");
            return;
        }
        // Also covers a device that connects with no stored types, where the map lookup returns
        // null.
        if (types == null || types.isEmpty()) {
            return;
        }
        for (final RealTimeDataType type : types) {
            if (type == RealTimeDataType.ACCELEROMETER) {
                final AccelerometerSamplingRate samplingRate = samplingRateProvider.apply(deviceAddress);
                if (samplingRate == null) {
                    continue;
                }
                // The reset comes before enabling, so no parser state from an earlier
                // accelerometer stream carries into the new one.
                RealTimeParser.reset();
                realTimeService.enableWithSamplingRate(this, type, samplingRate.getValue());
            }
            else {
                realTimeService.enable(this, type);
            }
        }
    }

    @Override
    public void addListeners(RealTimeDataListener listener, Set<RealTimeDataType> types) {
        // A null types set throws NullPointerException. Registering a listener does not enable the
        // type on any device.
        for (final RealTimeDataType type : types){
            Objects.requireNonNull(listenersByType.get(type),
                    "ASSERTION: Set of real time listeners was found to be null at runtime").
                    add(listener);
        }
    }

    @Override
    public void removeListeners(RealTimeDataListener listener, Set<RealTimeDataType> types) {
        for (final RealTimeDataType type : types) {
            Objects.requireNonNull(listenersByType.get(type),
                    "ASSERTION: Set of real time listeners was found to be null at runtime")
                    .remove(listener);
        }
    }

    /**
     * Forwards real time updates of paired devices for licensed data types
     * to the registered listeners on the main thread.
     */
    @Override
    public void onDataUpdate(final String deviceAddress, final RealTimeDataType dataType, final RealTimeResult result) {
        try {
            // Updates can still arrive after a device is unpaired; they are dropped here.
            if (deviceProvider.getDevice(deviceAddress) == null) {
                log.debugFormat(
                        "onDataUpdate(macAddress=%s, dataType=%s) Real time callback received for device after it was unpaired.",
                        deviceAddress,
                        dataType
                );
                return;
            }
            final LicenseProto.RealTimeFeature licensedFeature = licensedFeatures.get(dataType);
            if (!licenseChecker.isLicensed(licensedFeature)) {
                log.info("Garmin Health SDK received callback for data type not licensed to partner: realTimeDataType=" + dataType.name());
                return;
            }
            // Listeners are always called on the main thread, never on the thread that delivered
            // the update.
            for (RealTimeDataListener listener : Objects.requireNonNull(listenersByType.get(dataType))) {
                handler.post(() -> listener.onDataUpdate(deviceAddress, dataType, result));
            }
        }
        catch (final Throwable throwable) {
            log.errorFormat(
                    "onDataUpdate(macAddress=%s, dataType=%s) Unexpected error caught in internal real time parsing.",
                    throwable,
                    deviceAddress,
                    dataType
            );
        }
    }

    /**
     * On connect, this re-enables all the real time data types that were enabled through {@link #enableRealTimeData2(String, Set)}.
     * This method also resets the internal {@link RealTimeParser} to have clean state.
     * The enabling operation is submitted to {@link BackgroundExecutors#getExecutor()}.
     * @param device The device that finished connecting.
     */
    @Override
    public void onDeviceConnected(Device device) {
        // The reset runs on the calling thread before enabling is queued, so the parser is clean
        // before any re-enabled stream reports.
        RealTimeParser.reset();
        // Re-enables only the types stored by enableRealTimeData2. A device with nothing stored
        // gets nothing enabled.
        BackgroundExecutors.getExecutor().submit(() -> enableTypesOnDevice(device.address(), dataTypesByAddress.get(device.address())));
    }

    @Override public void onDeviceDisconnected(Device device) {
        // RealTimeParser is used statically, so a disconnect of any device deinitializes it.
        RealTimeParser.deinit();
    }

    @Override public void onDeviceConnectionFailed(Device device, FailureCode failureCode) {
    }

    @Override public void onServiceDisconnected() {

    }

    @Override
    public void enableRealTimeData2(String deviceAddress, Set<RealTimeDataType> realTimeDataTypes) {
        // An unpaired address is rejected before anything is stored, so no types are remembered
        // for it.
        if (deviceProvider.getDevice(deviceAddress) == null) {
            final IllegalArgumentException exception = new IllegalArgumentException(
                    String.format("The device with address %s is not currently paired.", deviceAddress));
            log.error(
                    String.format(
                            "enableRealTimeData(macAddress=%s, dataTypes=%s)",
                            deviceAddress,
                            realTimeDataTypes
                    ),
                    exception
            );
            throw exception;
        }
        // Types accumulate across calls, so a reconnect re-enables the union of every type
        // requested.
        final Set<RealTimeDataType> types = dataTypesByAddress.get(deviceAddress);
        if (types != null) {
            types.addAll(realTimeDataTypes);
        }
        else {
            dataTypesByAddress.put(deviceAddress, new HashSet<>(realTimeDataTypes));
        }
        if (realTimeDataTypes.isEmpty()) {
            log.warn(
                    "Garmin Health SDK client attempted to enable real time data types, "
                            + "but provided empty list."
            );
        }
        // The set is copied so later changes to the caller's set cannot alter the queued work.
        // Only the types in this call are enabled now.
        BackgroundExecutors.getExecutor().submit(
                () -> enableTypesOnDevice(deviceAddress, new HashSet<>(realTimeDataTypes))
        );
    }

    @Override public void disableRealTimeData(String deviceAddress,
            Set<RealTimeDataType> realTimeDataTypes)
    {
        if (realTimeDataTypes.contains(RealTimeDataType.ACCELEROMETER)) {
            RealTimeParser.deinit();
        }
        if (deviceProvider.getDevice(deviceAddress) == null) {
            throw new IllegalArgumentException(
                    String.format("The device with address %s is not paired.", deviceAddress));
        }
        dataTypesByAddress.computeIfPresent(deviceAddress, (address, storedTypes) -> {
            storedTypes.removeAll(realTimeDataTypes);
            return storedTypes.isEmpty() ? null : storedTypes;
        });
        BackgroundExecutors.getExecutor().submit(
                () -> disableTypesOnDevice(deviceAddress, new HashSet<>(realTimeDataTypes))
        );
    }

    @Override
    public Set<RealTimeDataType> getDataTypes(String deviceAddress) {
        final Set<RealTimeDataType> realTimeDataTypes = new HashSet<>();
        final RealTimeService realTimeService = realTimeServiceProvider.apply(deviceAddress);
        if (realTimeService == null) {
            log.warn(
                "Garmin Health SDK failed to query real time types, likely because BLE connection severed."
            );
            // Without a service, report every type as available
            return EnumSet.allOf(RealTimeDataType.class);
        }
        // A type is reported only if the service supports the UUID mapped to it in
        // RealTimeUuidDefinition.
        for (RealTimeDataType type : RealTimeDataType.values()) {
            final UUID correspondingUUID = RealTimeUuidDefinition.REAL_TIME_DATA_TYPE_TO_UUID
                .get(type);
            if (realTimeService.isSupported(correspondingUUID)) {
                realTimeDataTypes.add(type);
            }
        }
        return realTimeDataTypes;
    }
}
