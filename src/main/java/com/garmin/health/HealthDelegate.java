package com.garmin.health;

import android.content.Context;

import com.garmin.health.internal.InitArgs;

/**
 * The running SDK: its arguments, its data layer and its device layer.
 */
public class HealthDelegate extends GarminHealthBootstrap {

    HealthDelegate(Context context, InitArgs initArgs, DeviceManager deviceManager, DataManager dataManager,
                   BluetoothDeviceManager deviceLayer) {
        super(context, initArgs, deviceManager, dataManager);
        setInitArgs(initArgs);
        this.sdkContext = deviceLayer;
    }

    /**
     * Stops scanning and following the devices.
     */
    public void shutdown(Context context) {
        sdkContext.shutdown();
    }

    /**
     * Follows the devices again after {@link #shutdown(Context)}.
     */
    public void restart(Context context) {
        sdkContext.initialize(context);
    }
}
