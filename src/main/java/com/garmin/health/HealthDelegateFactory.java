package com.garmin.health;

import android.content.Context;

import com.garmin.health.internal.InitArgs;

import java.util.function.Supplier;

/**
 * Builds the running SDK.
 */
public interface HealthDelegateFactory {
    HealthDelegate create(Context applicationContext, Supplier<Context> activityContextSupplier, InitArgs initArgs)
            throws GarminHealthInitializationException;
}
