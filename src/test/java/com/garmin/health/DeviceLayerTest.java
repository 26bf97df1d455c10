package com.garmin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.health.bluetooth.PairingFailedException;
import com.garmin.health.bluetooth.StandInWatch;
import com.garmin.health.internal.InitArgs;
import com.garmin.health.licensing.LicenseProto;
import com.google.common.util.concurrent.ListenableFuture;

import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceLayerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Builds the device layer as the initializer does after a passing licence check, with the
     * caller's own checker, and makes it the running SDK.
     */
    public static void beginBehindLicence(Context context, LicenseChecker checker) throws Exception {
        GarminHealth.started(GarminHealthInitializer.build(context,
                new InitArgs.Builder().setKey("test").setRealTimeOptions(checker).build()));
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

    @Test
    public void scannedWatchPairsStreamsLicensedDataAndIsForgotten() throws Exception {
        GarminHealthInitializer.build(context, new InitArgs.Builder().setKey("test")
                .setRealTimeOptions(feature -> feature == LicenseProto.RealTimeFeature.REAL_TIME_HEART_RATE).build());
        DeviceManager manager = DeviceManager.getDeviceManager();
        List<ScannedDevice> found = new ArrayList<>();
        manager.registerGarminDeviceScanner(new GarminDeviceScanner() {
            @Override public void onScannedDevice(ScannedDevice device) { found.add(device); }
            @Override public void onBatchScannedDevices(List<ScannedDevice> devices) { }
            @Override public void onScanFailed(Integer errorCode) { }
        });
        await(() -> !found.isEmpty());
        assertEquals(StandInWatch.ADDRESS, found.get(0).address());

        List<Device> paired = new ArrayList<>();
        manager.pair(found.get(0), new PairingCallback() {
            @Override public void pairingSucceeded(Device device) { paired.add(device); }
            @Override public void pairingFailed(PairingFailedException e) { }
            @Override public void authRequested(AuthCompletion completion) { }
            @Override public void authTimeout() { }
        });
        await(() -> !paired.isEmpty());
        assertEquals(ConnectionState.CONNECTED, paired.get(0).connectionState());

        List<RealTimeDataType> received = new ArrayList<>();
        EnumSet<RealTimeDataType> types = EnumSet.of(RealTimeDataType.HEART_RATE, RealTimeDataType.STEPS);
        manager.addRealTimeDataListener((address, type, result) -> received.add(type), types);
        manager.enableRealTimeData(StandInWatch.ADDRESS, types);
        await(() -> received.size() >= 3);
        assertFalse(received.contains(RealTimeDataType.STEPS));

        manager.forget(StandInWatch.ADDRESS);
        assertTrue(manager.getPairedDevices().isEmpty());
    }
}
