package com.garmin.health;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.garmin.health.bluetooth.StandInWatch;
import com.garmin.health.internal.InitArgs;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceLayerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the device layer as the initializer does after a passing licence check, with the
     * caller's own checker, and makes it the running SDK, which it returns.
     */
    public static HealthDelegate beginBehindLicence(Context context, LicenseChecker checker) throws Exception {
        InitArgs args = new InitArgs.Builder().setKey("test").setRealTimeOptions(checker).build();
        // the SDK's logs are set up first, as GarminHealth.initialize does
        Logger2.configure(context, args);
        HealthDelegate sdk = GarminHealthInitializer.build(context, args);
        GarminHealth.started(sdk);
        return sdk;
    }

    /** Leaves the SDK uninitialized and the watch unpaired, as a new install finds them. */
    public static void uninitialized() {
        GarminHealth.started(null);
        ConnectionManager link = ServiceLocator.getInstance().getConnectionManager();
        if (link != null) {
            link.stopScan();
            link.disconnect(StandInWatch.ADDRESS);
        }
    }

    @Test
    public void initializeRefusesAKeyThatDoesNotVerify() throws Exception {
        uninitialized();
        ListenableFuture<Boolean> init = GarminHealth.initialize(context, context.getString(com.lorrenia.mema.R.string.companion_license));
        try {
            init.get();
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof GarminHealthInitializationException);
        }
        assertFalse(GarminHealth.isInitialized());
    }
}
