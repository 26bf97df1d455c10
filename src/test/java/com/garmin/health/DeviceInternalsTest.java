package com.garmin.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.provider.Settings;
import android.os.Looper;

import com.garmin.android.gncs.GncsDevice;
import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.sharing.management.dtos.SharedDeviceInfo;
import com.garmin.health.bluetooth.PairingFailedException;
import com.garmin.health.bluetooth.StandInWatch;
import com.garmin.health.customlog.DataSource;
import com.garmin.health.customlog.LoggingType;
import com.garmin.health.settings.Feature;
import com.garmin.health.settings.SupportStatus;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The device SDK's internals as pairing reaches them, behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInternalsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Device> paired = new ArrayList<>();
    private final List<PairingFailedException> failed = new ArrayList<>();
    /** The devices whose feature support became known. */
    private final List<String> told = new CopyOnWriteArrayList<>();
    private StandInWatch watch;
    private HealthDelegate sdk;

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
        sdk = DeviceLayerTest.beginBehindLicence(context, f -> true);
        sdk.sdkContext.settingsStore.addListener(new FeatureSupportListener() {
            @Override public Priority getPriority() { return Priority.LAST; }
            @Override public void onSetupComplete(String macAddress) { told.add(macAddress); }
        });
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
        pair(true, 0);
        Device device = paired.get(0);
        await(() -> device.setupState() == SetupState.COMPLETE && !told.isEmpty());
        assertEquals(SupportStatus.ENABLED, device.dataLoggingSupportStatus());
        assertEquals(SupportStatus.ENABLED, device.notificationSupportStatus());
        assertEquals(SupportStatus.NOT_SUPPORTED, device.connectIqLaunchSupportStatus());
        assertTrue(device.supportedLoggingTypes().stream().map(LoggingType.CREATOR::convertToDataSource)
                .anyMatch(DataSource.HEART_RATE_VARIABILITY::equals));
        assertEquals(2, watch.getCompressedFiles());
        assertEquals(StandInWatch.ADDRESS, told.get(0));
        // the queries that waited for the connection no longer listen to it
        assertTrue(sdk.sdkContext.eventDispatcher.listeners.stream().noneMatch(l -> l instanceof FeatureSupportManager.ConnectionAwareQuery));
    }

    @Test
    public void aQueryForADeviceOfNoKnownModelEnds() throws Exception {
        CoreDevice noModel = new CoreDevice() {
            @Override public String address() { return StandInWatch.ADDRESS; }
            @Override public long unitId() { return 1; }
            @Override public int firmwareVersion() { return 1; }
            @Override public DeviceModel model() { return null; }
        };
        FeatureSupportManager.GymModeQuery query = new FeatureSupportManager.GymModeQuery(noModel, new ConnectionStateProvider() {
            @Override public boolean addListener(DeviceConnectionStateListener listener) { return true; }
            @Override public boolean removeListener(DeviceConnectionStateListener listener) { return true; }
            @Override public ConnectionState getConnectionState(String macAddress) { return ConnectionState.CONNECTED; }
        });
        SupportDto dto = BackgroundExecutors.executor().submit(() -> {
            try { return query.execute(new SupportDto(StandInWatch.ADDRESS, 1, 1)); } catch (Throwable t) { throw new Exception(t); }
        }).get(30, TimeUnit.SECONDS);
        assertEquals(SupportStatus.NOT_SUPPORTED, dto.getFeatureStatus(Feature.GYM_MODE));
    }

    @Test
    public void theDeviceObjectTellsItsStateAndTypesAndDownloadsOnlyWhileConnected() throws Exception {
        pair(true, 0);
        Device device = paired.get(0);
        assertEquals(ConnectionState.CONNECTED, device.connectionState());
        assertTrue(device.supportedRealTimeTypes().contains(RealTimeDataType.HEART_RATE));
        await(() -> watch.getHostSyncRequests() == 1);
        DeviceManager.getDeviceManager().forget(StandInWatch.ADDRESS);
        assertThrows(ExecutionException.class, () -> device.downloadLoggedData().get());
    }

    @Test
    public void pairingConnectsSavesSetsUpAndTakesTheOutOfBandKey() throws Exception {
        pair(true, 0);
        await(() -> watch.getSystemEvents().contains(SystemEvent.SETUP_WIZARD_COMPLETE) && watch.getOutOfBandAnswer() != null);
        assertTrue(watch.getSystemEvents().contains(SystemEvent.PAIR_START));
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

    @Test
    public void notificationsAreFilteredAndTheWatchsAttributeRequestIsReadAndWritten() throws Exception {
        DeviceLayerTest.beginBehindLicence(context, f -> true);
        DeviceInternalsExample.Notifications pipeline = new DeviceInternalsExample.Notifications();
        GncsDevice first = new GncsDevice("com.chat", "Ann", null, "Hi", 0, 0, null);
        GncsDevice again = new GncsDevice("com.chat", "Ann", null, "Hi again", 0, 0, null);
        assertTrue(pipeline.post(first) && pipeline.post(again));
        assertEquals(GncsDevice.Status.UPDATED, again.getStatus());
        pipeline.apps().save(new AppInfo("com.chat", false));
        await(() -> !pipeline.apps().isAppEnabled("com.chat"));
        assertFalse(pipeline.post(new GncsDevice("com.chat", "Bob", null, "Yo", 0, 0, null)));
        assertTrue(pipeline.post(new GncsDevice("com.chat", "Call", null, "1:02", Notification.FLAG_ONGOING_EVENT, 0, null)));

        NotificationAttributesRequest request = DeviceInternalsExample.attributesWanted(new StandInWatch(), 7);
        assertEquals(7, request.notificationId);
        assertEquals(AncsProtocol.AttributeId.ACTIONS, request.attributes.get(2).attributeId);
        assertEquals(2, request.attributes.get(2).maxActions);
        assertArrayEquals(new StandInWatch().notificationAttributesRequest(7), request.toBytes());
        byte[] wrongCommand = new StandInWatch().notificationAttributesRequest(7);
        wrongCommand[0] = 9;
        assertThrows(UnexpectedIdException.class, () -> new NotificationAttributesRequest(wrongCommand));
    }

    @Test
    public void aCompressedFileIsTakenWholeOrAbortedBeyondTheWatchsRoom() throws Exception {
        pair(true, 0);
        await(() -> !watch.getFiles().isEmpty());
        byte[] data = new byte[4000];
        new Random(1).nextBytes(data);
        File file = new File(context.getCacheDir(), "a.fit");
        Files.write(file.toPath(), data);
        assertNull(DeviceInternalsExample.sendFile(file).get());
        assertArrayEquals(data, watch.getFiles().get(1));
        Files.write(file.toPath(), new byte[StandInWatch.FILE_CAPACITY + 1]);
        assertEquals(TransferException.ErrorCode.CANCELLED_BY_DEVICE, DeviceInternalsExample.sendFile(file).get().getErrorCode());
    }

    @Test
    public void classicConnectionsAreTakenOnceFromKnownDevicesAndAlwaysFromPersistentOnes() throws Exception {
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        List<String> connected = new CopyOnWriteArrayList<>();
        BluetoothClassicConnectionManager connections = DeviceInternalsExample.classicConnections(context, new ConnectionCallback() {
            @Override public void onConnected(ClassicConnection connection) { connected.add(connection.getMacAddress()); }
            @Override public void onDisconnected(ClassicConnection connection) { connected.add("-" + connection.getMacAddress()); }
        });
        String bike = "C0:FF:EE:00:00:09";
        connections.addKnownConnection(StandInWatch.CLASSIC_ADDRESS, null);
        connections.addPersistentConnection(bike, null);
        for (String address : List.of("C0:FF:EE:00:00:08", StandInWatch.CLASSIC_ADDRESS, StandInWatch.CLASSIC_ADDRESS, bike, bike)) {
            watchConnects(connections, adapter.getRemoteDevice(address));
        }
        await(() -> connected.size() == 3);
        assertEquals(List.of(StandInWatch.CLASSIC_ADDRESS, bike, bike), connected);
        connections.disconnectKnownConnections();
        assertTrue(connected.containsAll(List.of("-" + StandInWatch.CLASSIC_ADDRESS, "-" + bike)));
    }

    /** The device opens a Bluetooth Classic connection to the SDK's service record. */
    private static void watchConnects(BluetoothClassicConnectionManager connections, BluetoothDevice device) throws Exception {
        Field client = BluetoothClassicConnectionManager.class.getDeclaredField("bluetoothClassicClient");
        client.setAccessible(true);
        Field server = BluetoothClassicClient.class.getDeclaredField("serverSocket");
        server.setAccessible(true);
        shadowOf((BluetoothServerSocket) server.get(client.get(connections))).deviceConnected(device);
    }

    @Test
    public void theCompanionAppsDevicesAreReadFromItsProvider() throws Exception {
        assertThrows(PackageManager.NameNotFoundException.class, () -> DeviceInternalsExample.companionDevices(context, List.of("1")));
        PackageInfo companion = new PackageInfo();
        companion.packageName = CompanionApp.GCM.getPackageName();
        shadowOf(context.getPackageManager()).installPackage(companion);
        ProviderInfo info = new ProviderInfo();
        info.authority = DeviceInternalsExample.CompanionDevicesProvider.AUTHORITY;
        Robolectric.buildContentProvider(DeviceInternalsExample.CompanionDevicesProvider.class).create(info);
        List<SharedDeviceInfo> devices = new ArrayList<>(DeviceInternalsExample.companionDevices(context, List.of("1")));
        assertEquals(1, devices.size());
        assertEquals(StandInWatch.ADDRESS, devices.get(0).getMacAddress());
        assertEquals(List.of("a", "b", "c"), devices.get(0).getAuthInfo());
        assertEquals(1, DeviceInternalsExample.companionDevices(context, List.of()).size());
    }

    @Test
    public void theWatchIsToldOfSystemEventsAndDescribesItselfForASoftwareUpdate() throws Exception {
        pair(true, 0);
        List<String> heard = new CopyOnWriteArrayList<>();
        DeviceInternalsExample.factoryReset(watch, new FactoryResetListener() {
            @Override public void onRequested() { heard.add("requested"); }
            @Override public void onSuccess() { heard.add("reset"); }
        });
        await(() -> heard.contains("reset"));
        assertTrue(watch.getSystemEvents().contains(SystemEvent.FACTORY_RESET));
        String body = DeviceInternalsExample.softwareUpdateRequest(context);
        assertEquals("{\"garminDeviceXml\":\"\\u003cDevice\\u003e\\u003cId\\u003e3000000001\\u003c/Id\\u003e"
                + "\\u003cSoftwareVersion\\u003e100\\u003c/SoftwareVersion\\u003e\\u003c/Device\\u003e\",\"enableDeltas\":true}", body);
    }

    @Test
    public void discoveryNeedsBluetoothThenTheLocationPermission() {
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        List<String> told = new ArrayList<>();
        PreReqListener listener = new PreReqListener() {
            @Override public void onBluetoothNotEnabled(DiscoveryContext c) { told.add("bt"); }
            @Override public void onLocationPermissionMissing(DiscoveryContext c) { told.add("permission"); }
            @Override public void onLocationNotEnabled(DiscoveryContext c) { told.add("location"); }
            @Override public boolean resolveBluetoothEnable(DiscoveryContext c) { return false; }
            @Override public boolean resolveLocationPermission(DiscoveryContext c) { return false; }
            @Override public int getBluetoothEnableRequestCode() { return 1; }
            @Override public int getBluetoothDeniedRequestCode() { return 2; }
            @Override public int getLocationEnableRequestCode() { return 3; }
            @Override public int getLocationPermissionRequestCode() { return 4; }
            @Override public int getLocationDeniedRequestCode() { return 5; }
        };
        DiscoveryPreReqChecker.PreReqCallback callback = new DiscoveryPreReqChecker.PreReqCallback() {
            @Override public void onSuccess() { told.add("met"); }
            @Override public void onFailure(DiscoveryPreReq failure) { told.add(failure.name()); }
            @Override public void onResolutionStatus(PreReqResolution status) { told.add(status.name()); }
        };
        shadowOf(adapter).setEnabled(false);
        DeviceInternalsExample.checkDiscovery(context, listener, callback);
        shadowOf(adapter).setEnabled(true);
        DeviceInternalsExample.checkDiscovery(context, listener, callback);
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceInternalsExample.checkDiscovery(context, listener, callback);
        assertEquals(List.of("bt", "DISCOVERY_PRE_REQS_NOT_MET_BT", "permission", "DISCOVERY_PRE_REQS_NOT_MET_LOCATION", "met"), told);
        told.clear();
        assertTrue(new DiscoveryPreReqChecker(listener).handleActivityResult(() -> context, 4, callback));
        assertFalse(new DiscoveryPreReqChecker(listener).handleActivityResult(() -> context, 9, callback));
        assertEquals(List.of("met"), told);
    }

    @Test
    public void permissionSettingsFollowTheProductAndTheAppsNotificationAccess() throws Exception {
        pair(true, 0);
        ConnectedDevice device = DeviceServices.getConnectedDevice(StandInWatch.ADDRESS);
        assertEquals(Boolean.TRUE, PermissionConfigUtil.getFeatureSetting("1", SettingsHandshake.SMART_NOTIFICATIONS));
        assertNull(PermissionConfigUtil.getFeatureSetting("99", SettingsHandshake.SMART_NOTIFICATIONS));
        assertFalse(PermissionConfigUtil.isPermissionGranted(device));
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                context.getPackageName() + "/.Listener");
        assertTrue(PermissionConfigUtil.isPermissionGranted(device));
        PermissionConfigUtil.sendSettingsForMac(StandInWatch.ADDRESS, true, false, true, false, true);
        assertEquals(Map.of(1, true, 2, false, 3, true, 4, false, 5, true), watch.getSettings());
    }

    @Test
    public void theAppManagerTakesTheLegacyBlockListOnce() throws Exception {
        DeviceLayerTest.beginBehindLicence(context, f -> true);
        context.getSharedPreferences("gncs", Context.MODE_PRIVATE).edit()
                .putString("blocked_notifications", "[{\"packageName\":\"com.noisy\"}]").commit();
        AppManager apps = new AppManager();
        apps.upgrade(context);
        await(() -> !apps.isAppEnabled("com.noisy"));
        assertFalse(context.getSharedPreferences("gncs", Context.MODE_PRIVATE).contains("blocked_notifications"));
        apps.enable("com.noisy");
        await(() -> apps.isAppEnabled("com.noisy"));
    }

    @Test
    public void remoteConfigOverlaysTheDefaultsAndTheSocketFactoryKeepsToTls12() throws Exception {
        String fetched = "{\"parameters\":{\"sync_interval_minutes\":{\"defaultValue\":{\"value\":\"30\"},"
                + "\"conditionalValues\":{\"beta\":{\"value\":\"5\"},\"eu\":{\"value\":\"60\"}}}}}";
        assertEquals(Map.of("sync_interval_minutes", "15"), DeviceInternalsExample.remoteConfig(context, "{\"parameters\":{}}", List.of()));
        assertEquals("30", DeviceInternalsExample.remoteConfig(context, fetched, List.of()).get("sync_interval_minutes"));
        assertEquals("5", DeviceInternalsExample.remoteConfig(context, fetched, List.of("eu", "beta")).get("sync_interval_minutes"));
        assertNull(new RemoteConfigParser().parseParameters("{}"));
        assertEquals(7, RemoteConfigUtil.parseLong("k", "x", 7));

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket plain = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            SSLSocket tls = (SSLSocket) new Tls12SocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(plain, "localhost", server.getLocalPort(), true);
            assertArrayEquals(new String[]{"TLSv1.2"}, tls.getEnabledProtocols());
        }
    }

    /**
     * Runs the main looper, its clock going on with the wall clock's, until the condition holds;
     * for at most a minute by the wall clock, so that a slow machine gets as long as it needs.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60); !condition.getAsBoolean() && System.nanoTime() < end; ) {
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
