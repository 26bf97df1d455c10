package com.garmin.health;

import com.garmin.device.realtime.AccelerometerSamplingRate;
import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.health.customlog.ActigraphyConfiguration;
import com.garmin.health.customlog.LoggingType;
import com.garmin.health.settings.ConnectIqItem;
import com.garmin.health.settings.SupportStatus;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function1;

/**
 * A device known to the SDK, with its capabilities, state and data operations.
 */
public interface Device extends CoreDevice {
    /**
     * Retrieves the battery percentage remaining on the device
     */
    ListenableFuture<Integer> batteryPercentage();

    /**
     * Retrieves the current connection state of the device
     */
    ConnectionState connectionState();

    /**
     * Tracks whether the logged data for the device is being downloaded
     */
    boolean isDownloadingLoggedData();

    /**
     * Returns the supported logging types for the device
     */
    Set<LoggingType> supportedLoggingTypes();

    /**
     * Attempts to download the logged data for the device
     */
    ListenableFuture<Void> downloadLoggedData();

    /**
     * Real-time data types the device can stream; these are enabled through DeviceManager by MAC
     * address.
     */
    Set<RealTimeDataType> supportedRealTimeTypes();

    boolean samplingFrequency(AccelerometerSamplingRate samplingRate);

    String friendlyName();

    String address();

    int firmwareVersion();

    long unitId();

    int image();

    SetupState setupState();

    SupportStatus notificationSupportStatus();

    SupportStatus dataLoggingSupportStatus();

    SupportStatus connectIqLaunchSupportStatus();

    SupportStatus batteryPercentageSupportStatus();

    DeviceModel model();

    /**
     * Retrieves the list of ConnectIQ applications that can be launched on the device.
     */
    ListenableFuture<List<ConnectIqItem>> getLaunchableConnectIqApps();

    /**
     * Launch a ConnectIQ application on the remote device.
     * @param app {@link ConnectIqItem} The application to launch on the remote device
     */
    ListenableFuture<Boolean> launchConnectIqApp(ConnectIqItem app);

    /**
     * Whether the device's logging can be configured (actigraphy, accelerometer, zero crossing).
     */
    SupportStatus loggingConfigurationSupportStatus();

    /**
     * Reads the device's three actigraphy configurations. The callback gets a {@link Success} with
     * their list, or a {@link Failure} with a {@link com.garmin.health.customlog.LoggingError}.
     */
    ListenableFuture<Void> getActigraphyConfigurations(Function1 callback);

    /**
     * Sets the device's three actigraphy configurations; the callback gets them as the device
     * keeps them, as for {@link #getActigraphyConfigurations(Function1)}.
     */
    ListenableFuture<Void> setActigraphyConfigurations(ActigraphyConfiguration first, ActigraphyConfiguration second,
                                                       ActigraphyConfiguration third, Function1 callback);

    /**
     * Reads whether the device's accelerometer may sleep: a {@link Success} with an
     * AccelerometerConfiguration, or a {@link Failure}.
     */
    ListenableFuture<Void> getAccelerometerConfiguration(Function1 callback);

    ListenableFuture<Void> setAccelerometerConfiguration(boolean allowSleep, Function1 callback);

    /**
     * Reads the device's zero-crossing counting: a {@link Success} with a
     * ZeroCrossingConfiguration, or a {@link Failure}.
     */
    ListenableFuture<Void> getZeroCrossingConfiguration(Function1 callback);

    ListenableFuture<Void> setZeroCrossingConfiguration(boolean enabled, short deadband, Function1 callback);
}
