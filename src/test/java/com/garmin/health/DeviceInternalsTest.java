package com.garmin.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.garmin.health.bluetooth.PairingFailedException;
import com.garmin.health.bluetooth.StandInWatch;
import com.garmin.health.customlog.DataSource;
import com.garmin.health.customlog.LoggingType;
import com.garmin.health.internal.InitArgs;
import com.garmin.health.settings.SupportStatus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The device SDK's internals as pairing reaches them, behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInternalsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Device> paired = new ArrayList<>();
    private final List<PairingFailedException> failed = new ArrayList<>();
    private HealthDelegate sdk;
    private StandInWatch watch;

    @After
    public void leave() {
        DeviceLayerTest.uninitialized();
        System.clearProperty("standin.watch.passkey");
    }

    /** Starts the SDK behind its licence check with the watch silent or not, and pairs the watch. */
    private void pair(boolean watchAnswersSyncs, int passkey) throws Exception {
        watch = new StandInWatch();
        watch.setAnswersSyncRequests(watchAnswersSyncs);
        ServiceLocator.getInstance().setConnectionManager(watch);
        sdk = GarminHealthInitializer.build(context, new InitArgs.Builder().setKey("test").setRealTimeOptions(f -> true).build());
        GarminHealth.started(sdk);
        DeviceManager.getDeviceManager().pair(new ScannedBleDevice(StandInWatch.ADDRESS, StandInWatch.NAME, 10, true, 1),
                new PairingCallback() {
                    @Override public void pairingSucceeded(Device device) { paired.add(device); }
                    @Override public void pairingFailed(PairingFailedException e) { failed.add(e); }
                    @Override public void authRequested(AuthCompletion completion) { completion.setPasskey(passkey); }
                    @Override public void authTimeout() { }
                });
        await(() -> !paired.isEmpty() || !failed.isEmpty());
    }

    @Test
    public void featureSupportIsQueriedStoredAndTold() throws Exception {
        List<String> told = new ArrayList<>();
        pair(true, 0);
        sdk.sdkContext.settingsStore.addListener(new FeatureSupportListener() {
            @Override public Priority getPriority() { return Priority.LAST; }
            @Override public void onSetupComplete(String macAddress) { told.add(macAddress); }
        });
        Device device = paired.get(0);
        await(() -> device.setupState() == SetupState.COMPLETE && !told.isEmpty());
        assertEquals(SupportStatus.ENABLED, device.dataLoggingSupportStatus());
        assertEquals(SupportStatus.ENABLED, device.notificationSupportStatus());
        assertEquals(SupportStatus.NOT_SUPPORTED, device.connectIqLaunchSupportStatus());
        assertTrue(device.supportedLoggingTypes().stream().map(LoggingType.CREATOR::convertToDataSource)
                .anyMatch(DataSource.HEART_RATE_VARIABILITY::equals));
        assertEquals(2, watch.getCompressedFiles());
        assertEquals(StandInWatch.ADDRESS, told.get(0));
    }

    @Test
    public void pairingConnectsSavesSetsUpAndTakesTheOutOfBandKey() throws Exception {
        pair(true, 0);
        await(() -> watch.getSystemEvents().contains(SystemEvent.SETUP_WIZARD_COMPLETE) && watch.getOutOfBandAnswer() != null);
        assertEquals(SystemEvent.PAIR_START, watch.getSystemEvents().get(0));
        assertEquals(3000000001L, PairingManager.getInstance().getSavedDevice(StandInWatch.ADDRESS).getUnitId());
        assertArrayEquals(new byte[]{0}, watch.getOutOfBandAnswer());
        assertTrue(PairingManager.getInstance().isAuthenticated(StandInWatch.CLASSIC_ADDRESS));
    }

    @Test
    public void aRefusedPasskeyFailsThePairingWithTheConnectionCode() throws Exception {
        System.setProperty("standin.watch.passkey", "123456");
        pair(true, 654321);
        assertEquals(3, failed.get(0).reason());
        assertTrue(DeviceManager.getDeviceManager().getPairedDevices().isEmpty());
    }

    @Test
    public void theFirstSyncSendsTheSettingsAndAnswersTheWatchsRequest() throws Exception {
        pair(true, 0);
        await(() -> logged("finished: true"));
        assertTrue(watch.getSettings().containsKey(SettingsHandshake.SMART_NOTIFICATIONS));
        assertEquals(FileType.SETTINGS.code(), watch.getFiles().get(0)[24]);
        assertTrue(watch.getSystemEvents().contains(SystemEvent.HANDSHAKE_COMPLETE));
    }

    @Test
    public void theFirstSyncFailsWhenTheWatchStaysSilent() throws Exception {
        pair(false, 0);
        await(() -> watch.getSystemEvents().contains(SystemEvent.HANDSHAKE_COMPLETE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(logged("finished: false"));
        assertTrue(watch.getFiles().isEmpty());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds, on its clock too. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }
}
