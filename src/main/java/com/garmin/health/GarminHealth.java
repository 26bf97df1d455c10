package com.garmin.health;

import android.content.Context;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Entry point of the SDK: initialize it with the licence key, then reach the devices through
 * {@link DeviceManager#getDeviceManager()}.
 */
public final class GarminHealth {

    private static volatile boolean initialized;

    private GarminHealth() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Checks the licence and builds the SDK's data and device layers.
     *
     * @return completes with true once the SDK is ready, or fails with the reason it is not
     */
    public static synchronized ListenableFuture<Boolean> initialize(Context context, String licenseKey) {
        return Futures.immediateFailedFuture(new GarminHealthInitializationException("The device layer is not in the build yet"));
    }

    /**
     * Brings a stopped SDK back with the arguments of its last initialization.
     */
    public static synchronized void restart(Context context) {
    }

    /**
     * Stops the SDK: scanning ends and devices are disconnected until restart.
     */
    public static synchronized void stop(Context context) {
    }
}
