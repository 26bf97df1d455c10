package com.garmin.health;

import android.content.Context;
import android.util.Pair;

import com.garmin.health.bluetooth.StandInWatch;
import com.garmin.health.internal.InitArgs;
import com.garmin.health.licensing.LicenseVerifier;
import com.google.common.util.concurrent.SettableFuture;

import java.util.function.Supplier;

/**
 * Loaded by name by {@link GarminHealthBootstrap#createDelegate}: checks the licence, then builds
 * the data and device layers.
 */
class GarminHealthInitializer implements HealthDelegateFactory {

    /**
     * @throws GarminHealthInitializationException when the licence does not verify for this app
     */
    GarminHealthInitializer(Context context, String licenseKey) throws GarminHealthInitializationException {
        int result = LicenseVerifier.getInstance().verifyLicense(licenseKey, context.getPackageName());
        if (result != LicenseVerifier.RESULT_SUCCESS) {
            throw new GarminHealthInitializationException("The licence did not verify (" + result + ")");
        }
    }

    /**
     * Builds the layers for the licence that verified: its real-time features decide which data
     * goes through, whatever checker the arguments carry.
     */
    @Override
    public HealthDelegate create(Context applicationContext, Supplier<Context> activityContextSupplier, InitArgs initArgs)
            throws GarminHealthInitializationException {
        return build(applicationContext, initArgs.toBuilder()
                .setRealTimeOptions(LicenseVerifier.getInstance()::isRealTimeFeatureEnabled).build());
    }

    /**
     * Builds the layers, over the stand-in watch when the SDK was given no other link.
     */
    static HealthDelegate build(Context context, InitArgs initArgs) throws GarminHealthInitializationException {
        if (ServiceLocator.getInstance().getConnectionManager() == null) {
            ServiceLocator.getInstance().setConnectionManager(new StandInWatch());
        }
        Pair<DataMarshal, DataLayer> data = GarminHealthBootstrap.createDataLayer(context, initArgs);
        SettableFuture<DeviceProvider2> initFuture = SettableFuture.create();
        Pair<DeviceManager, DataLayer> devices = GarminHealthBootstrap.createDeviceLayer(data.first, context, initArgs, initFuture);
        return new HealthDelegate(context, initArgs, devices.first, new DataManager(data.second),
                (BluetoothDeviceManager) devices.second, initFuture);
    }
}
