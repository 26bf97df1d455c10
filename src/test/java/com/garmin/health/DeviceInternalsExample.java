package com.garmin.health;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.garmin.android.gncs.GncsDevice;
import com.garmin.device.sharing.management.dtos.SharedDeviceInfo;
import com.garmin.health.bluetooth.StandInWatch;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.Gson;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Example of the device SDK's internals that no app path reaches, as an app or the SDK itself
 * would use them with a paired stand-in watch: the notification pipeline and the watch's requests
 * for a notification's attributes, a compressed file sent to the watch, Bluetooth Classic
 * connections, the devices the companion app knows, and the helpers (system events, discovery
 * prerequisites, permission settings, remote configuration, the TLS 1.2 socket factory, the
 * software-update request). The tests run each part and read its results back.
 */
public class DeviceInternalsExample {
    public static final String MAC = StandInWatch.ADDRESS;

    /**
     * Job: notifications. Each notification passes the SDK's handlers: it is marked when it updates
     * the one before, and goes to the watch when its app is allowed, or when it is ongoing and not
     * of high priority.
     */
    public static class Notifications {
        private final NotificationUpdateHandler updates = new NotificationUpdateHandler();
        private final NotificationSendHandler sends = new SendUnlessOngoingHighPriorityHandler();
        private final AppManager apps = new AppManager();

        public boolean post(GncsDevice notification) {
            updates.handleNotification(notification, null);
            return sends.shouldSendNotification(notification, apps.isAppEnabled(notification.getPackageName()));
        }

        public AppManager apps() {
            return apps;
        }
    }

    /**
     * Job: notifications. Reads the watch's request for the attributes of a notification.
     */
    public static NotificationAttributesRequest attributesWanted(StandInWatch watch, long notificationId) throws Exception {
        NotificationAttributesRequest request = new NotificationAttributesRequest(watch.notificationAttributesRequest(notificationId));
        request.logDetails();
        return request;
    }

    /**
     * Job: compressed file transfer. Sends a file to the paired watch through its file-transfer
     * service; the future gets null when the watch took it, else the transfer's failure.
     */
    public static SettableFuture<TransferException> sendFile(File file) {
        SettableFuture<TransferException> outcome = SettableFuture.create();
        ServiceLocator.getInstance().getCapability(MAC, FileTransferService.class).sendFile("1", file, (byte) -128,
                (byte) FileType.ACTIVITY.code(), file.getName(), 0, false, new FileTransferService.FileTransferCallback() {
                    @Override public void onSuccess(String itemId) { outcome.set(null); }
                    @Override public void onFailure(String itemId, TransferException reason) { outcome.set(reason); }
                    @Override public void onProgress(String itemId, long bytesTransferred) { }
                });
        return outcome;
    }

    /**
     * Job: Bluetooth Classic. The connections the SDK takes from bonded devices it knows.
     */
    public static BluetoothClassicConnectionManager classicConnections(Context context, ConnectionCallback callback) {
        return new BluetoothClassicConnectionManager(context, callback, new ConnectionConfig(true));
    }

    /**
     * Job: the companion app's devices. The Bluetooth LE devices of the given products that the
     * companion app paired.
     */
    public static Collection<SharedDeviceInfo> companionDevices(Context context, List<String> products) throws Exception {
        return new DeviceContentProviderRetriever(context).getKnownDevices(products, List.of(1));
    }

    /**
     * Stands in for the companion app's device provider: its columns in order are unit id, address,
     * product, software version, image prefix, part number, name, unpaired at, connection, the
     * three auth fields, friendly name and image path. A path naming products lists only theirs.
     */
    public static class CompanionDevicesProvider extends ContentProvider {
        public static final String AUTHORITY = "com.garmin.android.apps.connectmobile.contentprovider.devices";
        private static final Object[][] ROWS = {
                {3000000001L, MAC, "1", "100", "vs4", "006-B1", "vivosmart 4", "1700000000", "ble", "a", "b", "c", "Wrist", "/img/1.png"},
                {3000000002L, "C0:FF:EE:00:00:03", "1", "100", "vs4", "006-B1", "vivosmart 4", "", "ble", "a", "b", "c", "Old", ""},
                {3000000003L, "C0:FF:EE:00:00:04", "2", "200", "fr", "006-B2", "Other", "1700000000", "btc", "", "", "", "Bike", ""}};

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<String> segments = uri.getPathSegments();
            List<String> products = segments.size() == 3 ? List.of(segments.get(2).split(",")) : null;
            MatrixCursor cursor = new MatrixCursor(new String[]{"unit_id", "mac", "product", "sw", "prefix", "part",
                    "name", "unpaired_at", "connection", "auth1", "auth2", "auth3", "friendly", "image"});
            for (Object[] row : ROWS) {
                if (products == null || products.contains(row[2])) cursor.addRow(row);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /**
     * Job: system events. Tells the watch of a factory reset, through the SDK's event sender over
     * the watch's messages; the listener hears whether the watch took it.
     */
    public static void factoryReset(StandInWatch watch, FactoryResetListener listener) {
        SystemEventSender sender = new SystemEventSender(DeviceServices.HOST_CONFIGURATION);
        sender.onConnected(new ConnectedDeviceInfo(MAC), watch);
        new SystemEventCompat(sender, MAC).factoryReset(listener);
    }

    /**
     * Job: discovery prerequisites. Checks them for a scan; the listener is asked to resolve the
     * first one unmet.
     */
    public static void checkDiscovery(Context context, PreReqListener listener, DiscoveryPreReqChecker.PreReqCallback callback) {
        new DiscoveryPreReqChecker(listener).checkPreRequirements(() -> context, callback);
    }

    /**
     * Job: remote configuration. The defaults that ship with the SDK, overlaid by a fetched
     * configuration's values under the conditions that hold.
     */
    public static Map<String, String> remoteConfig(Context context, String fetched, List<String> conditions) {
        Map<String, String> config = RemoteConfigUtil.loadXmlConfig(context, com.lorrenia.mema.R.xml.remote_config_defaults);
        config.putAll(new RemoteConfigParser(conditions).parseParameters(fetched));
        return config;
    }

    /**
     * Job: software update. Asks the watch for its description through the gated device manager
     * and makes the body of a software-update request from it.
     */
    public static String softwareUpdateRequest(Context context) throws Exception {
        SettableFuture<byte[]> xml = SettableFuture.create();
        new GatedDeviceManager(mac -> true, context, DeviceManager.getDeviceManager()::getDevice,
                MoreExecutors.newDirectExecutorService()).fetchDeviceXml(MAC, (data, error) -> {
                    if (error == null) xml.set(data); else xml.setException(error);
                });
        return new Gson().toJson(new DeviceSoftwareUpdateRequest().withGarminDeviceXml(new String(xml.get())));
    }
}
