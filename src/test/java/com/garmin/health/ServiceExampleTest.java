package com.garmin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.listeners.RealTimeDataListener;
import com.garmin.health.bluetooth.PairingFailedException;
import com.garmin.health.bluetooth.StandInWatch;
import com.garmin.health.customlog.AccelerometerConfiguration;
import com.garmin.health.customlog.ActigraphyConfiguration;
import com.garmin.health.customlog.LegacyLoggingResult;
import com.garmin.health.customlog.LoggingError;
import com.garmin.health.customlog.LoggingSyncListener;
import com.garmin.health.customlog.ZeroCrossingConfiguration;
import com.garmin.health.internal.InitArgs;
import com.garmin.health.internal.UsbDeviceInfo;
import com.garmin.health.service.ServiceDeviceManagerImpl;
import com.garmin.health.sync.SyncException;
import com.garmin.health.usb.GarminUsbException;
import com.garmin.health.usb.UsbError;
import com.google.common.base.Throwables;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.lorrenia.mema.Host;
import com.lorrenia.mema.R;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kotlin.jvm.functions.Function1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The SDK in its service, as ServiceExample runs it. A start with the app's key fails at the
 * licence check; what lies behind the check starts behind it: the service's SDK is built as the
 * initializer builds it after a passing check, with a checker of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceExampleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The client's own thread: starting and binding the service wait for the main thread. */
    private final ListeningExecutorService client = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());
    private final InitArgs args = new InitArgs.Builder().setKey("test").build();
    private GarminHealthService service;
    private IBinder binder;

    @Before
    public void freshWatch() {
        ServiceLocator.getInstance().setConnectionManager(new StandInWatch());
        Host.reset();
    }

    @After
    public void destroyService() {
        if (service != null) {
            service.onDestroy();
        }
        System.clearProperty("standin.watch.passkey");
    }

    /**
     * Runs the step until the condition holds, for a minute at most: the SDK's own threads take
     * their time on a slow machine.
     */
    static void await(BooleanSupplier condition, Runnable step) throws InterruptedException {
        for (long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(1); !condition.getAsBoolean() && System.nanoTime() < end; ) {
            step.run();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the main looper, and the watch's clock with it, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T> T await(ListenableFuture<T> future) throws Exception {
        await(future::isDone);
        return future.get();
    }

    /**
     * The service as it runs once its start passed the licence check: the SDK is built behind the
     * check, then the service carries on as onStartCommand does (the foreground, the alive
     * receiver, the start broadcast), and its binder is handed over for binding as the binder of
     * another process.
     */
    private void startBehindTheCheck(InitArgs startArgs) throws Exception {
        service = Robolectric.buildService(GarminHealthService.class).create().get();
        ForegroundServiceManager.INSTANCE.onServiceStarted(service);
        service.healthControl = GarminHealthInitializer.build(app,
                startArgs.toBuilder().setRealTimeOptions(feature -> true).setRunningInService(true).build());
        service.initializationFuture = service.healthControl.getInitFuture();
        service.requestManager = service.healthControl.getRequestManager();
        Method alive = Class.forName(AbstractGarminHealthService.class.getName() + "$ServiceAliveReceiver")
                .getDeclaredMethod("startAliveReceiver", Context.class);
        alive.setAccessible(true);
        alive.invoke(null, app);
        app.sendBroadcast(new Intent(AbstractGarminHealthService.ACTION_SERVICE_START)
                .putExtra("com.garmin.health.INIT_ARGS_EXTRA", service.healthControl.getInitArgs()));
        binder = remote(service.onBind(new Intent(app, GarminHealthService.class)));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GarminHealthService.class), binder);
    }

    /** The binder as another process holds it: each call goes through parcels. */
    static IBinder remote(IBinder local) {
        return new Binder() {
            @Override public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    /** Starts the service behind the check and binds it as a client does. */
    private DeviceManager connect() throws Exception {
        startBehindTheCheck(args);
        return await(client.submit(() -> new ServiceConnector().connect(app, args))).getDeviceManager();
    }

    /** Pairs the watch a scan finds; a passkey it asks for is the one it shows. */
    private Device pair(DeviceManager manager) throws Exception {
        SettableFuture<Device> paired = SettableFuture.create();
        ServiceExample.pairFirstFound(manager, new PairingCallback() {
            @Override public void pairingSucceeded(Device device) {
                paired.set(Looper.myLooper() == Looper.getMainLooper() ? device : null);
            }

            @Override public void pairingFailed(PairingFailedException e) { paired.setException(e); }

            @Override public void authRequested(AuthCompletion completion) {
                completion.setPasskey(Integer.getInteger("standin.watch.passkey"));
            }

            @Override public void authTimeout() { paired.setException(new IllegalStateException("timeout")); }
        });
        return await(paired);
    }

    /** What a configuration call of the device answered. */
    private static Object answer(java.util.function.Function<Function1, ListenableFuture<Void>> call) throws Exception {
        Object[] answer = new Object[1];
        await(call.apply(result -> answer[0] = result));
        return answer[0];
    }

    private Boolean alive() throws Exception {
        return await(client.submit(() -> AbstractGarminHealthService.isServiceAlive(app)));
    }

    @Test
    public void startWithTheAppsKeyFailsAtTheLicenceCheck() throws Exception {
        ListenableFuture<ControlCenter> start = client.submit(() -> ServiceExample.start(app, app.getString(R.string.companion_license)));
        await(start::isDone, Host::settle);
        try {
            start.get();
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof GarminHealthInitializationException);
            assertTrue(Throwables.getRootCause(e).getMessage().startsWith("The licence did not verify"));
        }
        assertNull(Host.service(GarminHealthService.class));
        assertFalse(alive());
    }

    @Test
    public void startBehindTheCheckRunsInTheForegroundAndConnects() throws Exception {
        ListenableFuture<ControlCenter> start = client.submit(() -> ServiceExample.start(app, "test"));
        await(() -> shadowOf(app).peekNextStartedService() != null);
        startBehindTheCheck(shadowOf(app).getNextStartedService().getParcelableExtra("com.garmin.health.ARGS_EXTRA"));

        ControlCenter center = await(start);
        assertTrue(center.getDeviceManager() instanceof ServiceDeviceManagerImpl);
        assertSame(center.getDeviceManager(), DeviceManager.getDeviceManager());
        assertTrue(center.getInitArgs().isRunningInService());
        assertEquals(10717, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC | ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE,
                service.getForegroundServiceType());
    }

    @Test
    public void aliveProbeStatusAndStop() throws Exception {
        assertFalse(alive());
        connect();
        assertTrue(alive());
        assertTrue(AbstractGarminHealthService.isInitialized2());

        assertTrue(await(ServiceExample.stop(app)));
        assertEquals(GarminHealthService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.onDestroy();
        service = null;
        assertFalse(AbstractGarminHealthService.isInitialized2());
        assertFalse(alive());
        assertFalse(await(ServiceExample.stop(app)));
    }

    @Test
    public void lifecycleBindTrimDuplicateClientAndDestroy() throws Exception {
        startBehindTheCheck(args);
        assertTrue(service.initializationFuture.isDone());
        assertTrue(service.onUnbind(new Intent(app, GarminHealthService.class)));

        ShadowLog.clear();
        service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(ShadowLog.getLogsForTag("ControlCenter").isEmpty());
        service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(ShadowLog.getLogsForTag("ControlCenter").get(0).msg.startsWith("Low memory"));

        // A client that comes back with the id it had drops what it left registered.
        RemoteGHService remote = RemoteGHService.RemoteGHServiceStub.asInterface(binder);
        List<ScannedBleDevice> found = new ArrayList<>();
        assertTrue(remote.registerScanner(new BleScanner.BleScannerStub() {
            @Override public long getIdentifier() { return 1; }
            @Override public int probeMode() { return -1; }
            @Override public void onBatchScannedDevices(List<ScannedBleDevice> devices) { }
            @Override public void onScanFailed(int reason) { }
            @Override public void onScannedDevice(ScannedBleDevice device) { found.add(device); }
        }));
        await(() -> !found.isEmpty());
        assertFalse(remote.disconnectClient(5));
        assertTrue(remote.disconnectClient(5));
        found.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(found.isEmpty());

        service.onDestroy();
        service = null;
        assertFalse(ControlCenter.isInitialized());
        assertFalse(alive());
    }

    @Test
    public void deviceManagerCallsCrossTheBinder() throws Exception {
        DeviceManager manager = connect();
        List<String> events = new ArrayList<>();
        assertTrue(manager.addConnectionStateListener(new DeviceConnectionStateListener() {
            @Override public void onDeviceConnected(Device device) { events.add("connected"); }
            @Override public void onDeviceDisconnected(Device device) { events.add("disconnected " + device.address()); }
            @Override public void onDeviceConnectionFailed(Device device, com.garmin.health.bluetooth.FailureCode code) { }
        }));
        assertTrue(manager.addPairedStateListener(new DevicePairedStateListener() {
            @Override public void onDevicePaired(Device device) { events.add("paired " + device.address()); }
            @Override public void onDeviceUnpaired(String address) { events.add("unpaired " + address); }
        }));
        LoggingSyncListener sync = new LoggingSyncListener() {
            @Override public void onSyncStarted(Device device) { events.add("sync started"); }
            @Override public void onSyncProgress(Device device, int totalRecords) { events.add("sync progress"); }
            @Override public void onSyncComplete(Device device) { events.add("sync complete"); }
            @Override public void onSyncFailed(Device device, SyncException e) { }
        };
        assertTrue(manager.addLoggingSyncListener(sync));
        assertFalse(manager.addLoggingSyncListener(sync));
        BaseDeviceManager<?> layer = service.healthControl.sdkContext;
        assertEquals(1, layer.syncListeners.size());

        Device watch = pair(manager);
        assertEquals(StandInWatch.NAME, manager.getDevice(StandInWatch.ADDRESS).friendlyName());
        assertEquals(StandInWatch.ADDRESS, manager.getPairedDevices().iterator().next().address());
        await(() -> events.contains("paired " + StandInWatch.ADDRESS));

        // What the watch logged in two minutes, downloaded by the service and read through it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        LegacyLoggingResult rows = await(LoggedDataExample.download(manager, watch));
        assertEquals(6, rows.getActigraphyList().size());
        await(() -> events.contains("sync complete"));
        assertEquals(List.of("sync started", "sync progress", "sync progress", "sync complete"),
                events.stream().filter(event -> event.startsWith("sync")).toList());
        Boolean[] has = new Boolean[2];
        manager.hasLoggedData(StandInWatch.ADDRESS, logged -> has[0] = logged);
        manager.hasLoggedData(StandInWatch.ADDRESS, 3000, 4000, logged -> has[1] = logged);
        await(() -> has[0] != null && has[1] != null);
        assertTrue(has[0]);
        assertFalse(has[1]);
        assertTrue(manager.deleteData(StandInWatch.ADDRESS, 0, Long.MAX_VALUE));
        assertFalse(manager.deleteData(StandInWatch.ADDRESS, 0, Long.MAX_VALUE));

        // The service has no USB sync: the hand-over is refused there, for that reason.
        Parcel unit = Parcel.obtain();
        unit.writeLong(42);
        unit.setDataPosition(0);
        UsbDeviceInfo info = UsbDeviceInfo.CREATOR.createFromParcel(unit);
        assertFalse(manager.usbTransferInProgress(info));
        try {
            manager.attemptUsbTransfer(null, info);
            fail();
        } catch (GarminUsbException e) {
            assertEquals(UsbError.SYNC_INITIALIZATION_FAILED, e.getReason());
        }

        manager.registerCompanionDeviceDelegate(new CompanionDelegate() {
            @Override public boolean isAddressPaired(String address) { return address.equals("AA:BB:CC:DD:EE:FF"); }
            @Override public boolean isAddressConnected(String address) { return false; }
            @Override public boolean isAddressConnectable(String address) { return false; }
        });
        assertTrue(layer.getCompanionDeviceDelegate().isAddressPaired("AA:BB:CC:DD:EE:FF"));

        await(manager.forget(StandInWatch.ADDRESS));
        assertTrue(manager.getPairedDevices().isEmpty());
        await(() -> events.contains("unpaired " + StandInWatch.ADDRESS) && events.contains("disconnected " + StandInWatch.ADDRESS));
    }

    @Test
    public void deviceObjectAnswersThroughItsConsumers() throws Exception {
        DeviceManager manager = connect();
        Device device = pair(manager);
        assertTrue(device instanceof RemoteSyncProxy);
        assertEquals(StandInWatch.NAME, device.friendlyName());
        assertEquals(DeviceModel.VIVOSMART_4, device.model());
        assertEquals(87, (int) await(device.batteryPercentage()));

        Object accelerometer = answer(device::getAccelerometerConfiguration);
        assertTrue(((Success<AccelerometerConfiguration>) accelerometer).getValue().getAccelerometerCanSleep());
        Object zeroCrossing = answer(callback -> device.setZeroCrossingConfiguration(true, (short) 40, callback));
        assertEquals(40, ((Success<ZeroCrossingConfiguration>) zeroCrossing).getValue().getDeadband());
        Object actigraphy = answer(device::getActigraphyConfigurations);
        List<ActigraphyConfiguration> configurations = ((Success<List<ActigraphyConfiguration>>) actigraphy).getValue();
        assertEquals(3, configurations.size());
        assertEquals(50, (int) configurations.get(0).getZeroCrossingThreshold());

        await(manager.forget(StandInWatch.ADDRESS));
        assertEquals(LoggingError.DEVICE_DISCONNECTED, ((Failure<?>) answer(device::getAccelerometerConfiguration)).getReason());
    }

    @Test
    public void realTimeAndPairingFromTheClientEndWhenTheServiceDrops() throws Exception {
        DeviceManager manager = connect();
        assertTrue(pair(manager) != null);
        List<RealTimeDataType> received = new ArrayList<>();
        boolean[] told = new boolean[2];
        RealTimeDataListener listener = new RealTimeDataListener() {
            @Override public void onDataUpdate(String address, RealTimeDataType type, com.garmin.device.realtime.RealTimeResult result) {
                told[0] |= Looper.myLooper() != Looper.getMainLooper();
                received.add(type);
            }

            @Override public void onServiceDisconnected() { told[1] = true; }
        };
        ServiceExample.streamHeartRate(manager, StandInWatch.ADDRESS, listener);
        await(() -> received.size() >= 2);
        assertFalse(told[0]);
        manager.removeRealTimeDataListener(listener, EnumSet.of(RealTimeDataType.HEART_RATE));
        shadowOf(Looper.getMainLooper()).idle();
        received.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(received.isEmpty());

        // A pairing waits for its passkey when the service goes away.
        manager.addRealTimeDataListener(listener, EnumSet.of(RealTimeDataType.HEART_RATE));
        await(manager.forget(StandInWatch.ADDRESS));
        System.setProperty("standin.watch.passkey", "1234");
        SettableFuture<PairingFailedException> failed = SettableFuture.create();
        boolean[] asked = new boolean[1];
        ServiceExample.pairFirstFound(manager, new PairingCallback() {
            @Override public void pairingSucceeded(Device device) { }
            @Override public void pairingFailed(PairingFailedException e) { failed.set(e); }
            @Override public void authRequested(AuthCompletion completion) { asked[0] = true; }
            @Override public void authTimeout() { }
        });
        await(() -> asked[0]);
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(new ComponentName(app, GarminHealthService.class));
        assertEquals(8, await(failed).reason());
        await(() -> told[1]);
    }

    @Test
    public void futuresAndPasskeysCrossTheBinder() throws Exception {
        SettableFuture<Boolean> local = SettableFuture.create();
        ListenableFuture<Boolean> far = FutureAdapters.toBooleanFuture(
                RemoteFuture.RemoteFutureStub.asInterface(remote(FutureAdapters.toRemoteFuture(7, local).asBinder())));
        assertFalse(far.isDone());
        local.set(false);
        assertFalse(await(far));
        SettableFuture<Void> done = SettableFuture.create();
        done.set(null);
        assertNull(FutureAdapters.toBooleanFuture(FutureAdapters.toRemoteFuture(8, done)).get());
        SettableFuture<Boolean> failing = SettableFuture.create();
        failing.setException(new IllegalStateException("refused"));
        try {
            FutureAdapters.toBooleanFuture(FutureAdapters.toRemoteFuture(9, failing)).get();
            fail();
        } catch (ExecutionException e) {
            assertEquals("refused", Throwables.getRootCause(e).getMessage());
        }

        // A passkey entered on the far side of a parcel reaches the pairing that asked for it.
        SettableFuture<String> passkey = SettableFuture.create();
        Parcel parcel = Parcel.obtain();
        new AuthCompletionImpl(passkey, null, null).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AuthCompletionImpl.CREATOR.createFromParcel(parcel).setPasskey(4321);
        assertEquals("4321", passkey.get());

        // The passkey handed over by GarminAuthHelper, and the bond it clears.
        System.setProperty("standin.watch.passkey", "1234");
        DeviceManager manager = connect();
        SettableFuture<Device> paired = SettableFuture.create();
        int[] submitted = new int[1];
        ServiceExample.pairFirstFound(manager, new PairingCallback() {
            @Override public void pairingSucceeded(Device device) { paired.set(device); }
            @Override public void pairingFailed(PairingFailedException e) { paired.setException(e); }
            @Override public void authRequested(AuthCompletion completion) {
                submitted[0] = GarminAuthHelper.getInstance().submitPasskey(app, StandInWatch.ADDRESS, "1234");
            }
            @Override public void authTimeout() { }
        });
        Device device = await(paired);
        assertEquals(GarminAuthHelper.RESULT_SUCCESS, submitted[0]);
        assertEquals(GarminAuthHelper.RESULT_FAILURE, GarminAuthHelper.getInstance().submitPasskey(app, "00:00:00:00:00:00", "1"));
        assertEquals(GarminAuthHelper.RESULT_SUCCESS, GarminAuthHelper.getInstance().clearBondState(app, StandInWatch.ADDRESS));
        await(() -> device.connectionState() == ConnectionState.DISCONNECTED);

        await(manager.forget(StandInWatch.ADDRESS));
        // A wrong passkey fails the pairing, once.
        List<Integer> failures = new ArrayList<>();
        ServiceExample.pairFirstFound(manager, new PairingCallback() {
            @Override public void pairingSucceeded(Device device) { }
            @Override public void pairingFailed(PairingFailedException e) { failures.add(e.reason()); }
            @Override public void authRequested(AuthCompletion completion) { completion.setPasskey(1111); }
            @Override public void authTimeout() { }
        });
        await(() -> !failures.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(3), failures);
    }
}
