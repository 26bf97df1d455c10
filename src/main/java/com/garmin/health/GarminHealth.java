package com.garmin.health;

import android.content.Context;

import com.garmin.health.internal.InitArgs;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Entry point of the SDK: initialize it with the licence key, then reach the devices through
 * {@link DeviceManager#getDeviceManager()}.
 */
public final class GarminHealth {

    private static volatile HealthDelegate delegate;

    private GarminHealth() {
    }

    public static boolean isInitialized() {
        return delegate != null;
    }

    /**
     * Sets up the SDK's logs, checks the licence and builds the SDK's data and device layers, in
     * the background.
     *
     * @return completes with true once the SDK is ready, or fails with the reason it is not
     */
    public static synchronized ListenableFuture<Boolean> initialize(Context context, String licenseKey) {
        if (delegate != null) {
            return Futures.immediateFuture(true);
        }
        Context appContext = context.getApplicationContext();
        InitArgs initArgs = new InitArgs.Builder().setKey(licenseKey).build();
        return BackgroundExecutors.executor().submit(() -> {
            // the SDK's logs are set up first, as its service does
            Logger2.configure(appContext, initArgs);
            started(GarminHealthBootstrap.createDelegate(appContext, null, initArgs));
            return true;
        });
    }

    /**
     * Makes the built SDK the running one.
     */
    static synchronized void started(HealthDelegate healthDelegate) {
        delegate = healthDelegate;
    }

    /**
     * Follows the devices again after {@link #stop(Context)}.
     */
    public static synchronized void restart(Context context) {
        if (delegate != null) {
            delegate.restart(context);
        }
    }

    /**
     * Stops scanning and following the devices until {@link #restart(Context)}.
     */
    public static synchronized void stop(Context context) {
        if (delegate != null) {
            delegate.shutdown(context);
        }
    }
}
