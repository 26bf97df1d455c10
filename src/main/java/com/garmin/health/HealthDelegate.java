package com.garmin.health;

import android.content.Context;

import com.garmin.health.internal.InitArgs;
import com.google.common.util.concurrent.SettableFuture;

/**
 * The running SDK: its arguments, its data layer and its device layer.
 */
public class HealthDelegate extends ControlCenter {
    HealthDelegate(Context context, InitArgs initArgs, DeviceManager deviceManager, DataManager dataManager,
                   BluetoothDeviceManager deviceLayer, SettableFuture<DeviceProvider2> initFuture) {
        super(context, initArgs, deviceManager, dataManager, initFuture);
        this.sdkContext = deviceLayer;
    }

    /**
     * Stops scanning and following the devices.
     */
    @Override
    public void shutdown(Context context) {
        super.shutdown(context);
        sdkContext.shutdown();
    }

    /**
     * Follows the devices again after {@link #shutdown(Context)}.
     */
    public void restart(Context context) {
        attachApplication(context);
    }

    /**
     * Follows the devices: connection events come in and the paired devices are reconnected.
     */
    @Override
    public void attachApplication(Context context) {
        super.attachApplication(context);
        sdkContext.initialize(context);
    }
}
