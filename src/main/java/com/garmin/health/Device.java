package com.garmin.health;

import com.garmin.device.realtime.AccelerometerSamplingRate;
import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.health.customlog.LoggingType;
import com.garmin.health.settings.ConnectIqItem;
import com.garmin.health.settings.SupportStatus;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.Set;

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
}
