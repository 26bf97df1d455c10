/*
 * Turns USB attach intents and detach broadcasts into device sessions, kept in activeDevices by
 * USB device id, and reports each stage to the abstract subclass hooks and to registered
 * ConnectionListener2 objects. On attach, a protocol-255 device only gets a ping-and-mount
 * handshake. Any other device is opened, stored and offered a SettableFuture that the subclass
 * completes with TRUE to start a transfer through DeviceManager. On detach, the session is
 * removed, an undecided attach is cancelled, and a reconnect future is offered. ReconnectCallback
 * then records the unit in expiredUsbIds, so that the unit's next attach is reported as a
 * reconnect. Transfer events arrive by unit id and are matched to a stored session.
 */
package com.garmin.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;

import com.garmin.health.internal.DownloadFileDefinition;
import com.garmin.health.internal.UploadFileDefinition;
import com.garmin.health.internal.UsbDeviceInfo;
import com.garmin.health.internal.UsbFileInfo;
import com.garmin.health.usb.ConnectionStateMap;
import com.garmin.health.usb.GarminUsbDevice;
import com.garmin.health.usb.GarminUsbException;
import com.garmin.health.usb.UsbError;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Future;

/**
 * Activity that handles Garmin USB device attach and detach intents and forwards
 * connection and transfer events to the registered connection listeners.
 */
public abstract class AbstractUsbConnectionActivity extends AppCompatActivity implements UsbDelegate, ConnectionListener2 {
    /**
     * A copy-on-write set, so each notification loop iterates a snapshot even while listeners are
     * added or removed on other threads.
     */
    private final CopyOnWriteArraySet<ConnectionListener2> connectionListeners = new CopyOnWriteArraySet<>();
    private static final Logger2 LOG = Logger2.getLogger(AbstractUsbConnectionActivity.class);

    private final static IntentFilter DETACHED_FILTER = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);

    /**
     * USB device id (UsbDevice.getDeviceId()) to open session. Filled on attach and emptied on
     * detach; the file operations below look sessions up here.
     */
    private final ConcurrentMap<Integer, UsbDeviceSession> activeDevices = new ConcurrentHashMap<>();
    /**
     * USB device id to the future passed to onDeviceAttached or onDeviceReconnected; only the
     * detach handler removes entries.
     */
    private final ConcurrentMap<Integer, SettableFuture<Boolean>> pendingAttachFutures = new ConcurrentHashMap<>();
    /**
     * Unit id to the USB id it had before detaching, written by ReconnectCallback when the
     * subclass answers TRUE and consumed by the unit's next attach. Package-private for that
     * callback; it is locked on itself wherever it is read or written in bulk.
     */
    final ConcurrentMap<Long /* unit id */, Integer /* USB Id */> expiredUsbIds = new ConcurrentHashMap<>();
    /**
     * Unit id to the future passed to onDeviceDetached; a new attach of the same unit cancels it.
     */
    private final ConcurrentMap<Long /* unit id */, SettableFuture<Boolean>> pendingReconnectFutures = new ConcurrentHashMap<>();
    /**
     * USB ids whose session was closed after a transfer ended or failed; their detach offers no
     * reconnect.
     */
    private final CopyOnWriteArraySet<Integer> closedUsbIds = new CopyOnWriteArraySet<>();

    private final static int VENDOR_ID_GARMIN = 2334;

    /**
     * Reacts only to the detach action; attaches reach the activity as intents through onCreate
     * and onNewIntent.
     */
    private final BroadcastReceiver detachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                handleUsbIntent(intent);
            }
        }
    };

    /**
     * Both branches do their USB work on BackgroundExecutors.executor(), so every subclass hook
     * and listener call below runs off the calling thread.
     */
    private void handleUsbIntent(Intent intent) {
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

        // Any action other than attach falls here, but only the detach action does anything.
        if (!UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                if (device.getVendorId() == VENDOR_ID_GARMIN) {
                    int usbDeviceId = device.getDeviceId();
                    BackgroundExecutors.executor().execute(
                            () -> {
                                // Removing the session first makes deleteFile, transferFile and
                                // the other lookups fail for this USB id from here on.
                                UsbDeviceSession activeDevice = activeDevices.remove(usbDeviceId);

                                // An attach still undecided by the subclass is cancelled and
                                // reported, whether its session was stored or the device left
                                // before attaching finished.
                                SettableFuture<Boolean> attachFuture = pendingAttachFutures.remove(usbDeviceId);
                                if (attachFuture != null && !attachFuture.isDone()) {
                                    attachFuture.cancel(false);
                                    onAttachCancelled(usbDeviceId);
                                }

                                // A device that was never stored, such as an unrecognized one,
                                // produces no disconnect calls.
                                if (activeDevice != null) {
                                    long unitId = activeDevice.garminUnitId();

                                    SettableFuture<Boolean> future = null;
                                    // Example: after onTransferFailed closed USB id 7, its detach
                                    // passes a null future to onDeviceDetached. Otherwise the
                                    // subclass's answer goes to ReconnectCallback: TRUE keeps the
                                    // unit waiting, FALSE or null ends it with onNoReconnect, and
                                    // cancellation by a reattach stays silent.
                                    if (!closedUsbIds.contains(usbDeviceId)) {
                                        future = SettableFuture.create();
                                        // Replaces any earlier pending reconnect for the same
                                        // unit.
                                        pendingReconnectFutures.put(unitId, future);
                                        Futures.addCallback(future, new ReconnectCallback(this, unitId, usbDeviceId), BackgroundExecutors.executor());
                                    }
                                    // Listeners are notified before the subclass hook runs.
                                    onDisconnect(unitId, usbDeviceId);
                                    onDeviceDetached(activeDevice, future);
                                }
                            }
                    );
                }
            }
        } else {
            // The attach branch accepts only a non-null device with VENDOR_ID_GARMIN.
            if (device == null || device.getVendorId() != VENDOR_ID_GARMIN) {
                LOG.info("Found non-Garmin USB Device, Assert only Garmin devices should be registered.");
                return;
            }

            // Garmin mode (IoP) device: ping it and ask it to mount its storage
            if (device.getDeviceProtocol() == 255) {
                LOG.info("Found Garmin Mode USB Device.");
                UsbManager usbManager = getSystemService(UsbManager.class);
                if (usbManager != null) {
                    LOG.info("GARMIN IOP MODE: UsbManager retrieved.");
                    // Each handshake step runs only if the previous send and its acknowledgement
                    // both succeeded. The outcome is only logged, and this path stores no session.
                    GarminModeUsbDevice gmDevice = new GarminModeUsbDevice(device, usbManager);
                    BackgroundExecutors.executor().execute(
                        () -> {
                            LOG.info("GARMIN MODE: Sending 05 Ping....");
                            boolean connectSucceeded = gmDevice.connect();
                            // Reads the reply packet to the connect request.
                            boolean connectAck = gmDevice.pollPacket();

                            LOG.info(String.format(
                                        "GARMIN MODE: Processed Connect Ping! \n\tSent: %s\n\tReceived: %s",
                                        connectSucceeded ? "SUCCESS!" : "FAILED",
                                        connectAck ? "SUCCESS!" : "FAILED"
                            ));

                            if (connectSucceeded && connectAck) {

                                LOG.info("GARMIN MODE: Sending 10 Ping....");
                                boolean stopSucceeded = gmDevice.sendStopRequest();
                                boolean stopAck = gmDevice.pollPacket();

                                LOG.info(String.format(
                                        "GARMIN MODE: Processed 10 Ping! \n\tSent: %s\n\tReceived: %s",
                                        stopSucceeded ? "SUCCESS!" : "FAILED",
                                        stopAck ? "SUCCESS!" : "FAILED"
                                ));

                                if (stopSucceeded && stopAck) {
                                    LOG.info("GARMIN MODE: Sending Mount Command....");
                                    int mountAck = gmDevice.sendInstruction((short)0x42F); // mount command

                                    // A result of zero or below is logged as failed.
                                    LOG.info(String.format(
                                            "GARMIN MODE: Processed Mount Command! \n\tSent: %s",
                                            mountAck <= 0 ? "FAILED" : "SUCCESS!"
                                    ));

                                }
                            }
                        }
                    );
                }
            }
            else {
                LOG.info("Found Garmin USB Storage Device.");
                int usbDeviceId = device.getDeviceId();
                BackgroundExecutors.executor().execute(
                        () -> {
                            // openDevice chooses the opener from the first interface's class. A
                            // null session means the device was not recognized, and first holds
                            // the reason.
                            Pair<String, ? extends UsbDeviceSession> attachResult = openDevice(device);

                            if (attachResult.second == null) {
                                onUnrecognizedDevice(attachResult.first, usbDeviceId);
                            } else {
                                UsbDeviceSession deviceSession = attachResult.second;
                                // Stored before any hook runs, so file operations work as soon as
                                // the subclass sees the session.
                                activeDevices.put(usbDeviceId, deviceSession);

                                long unitId = deviceSession.garminUnitId();
                                // A reattach while the unit's detach is still undecided cancels
                                // that reconnect future. ReconnectCallback ignores the
                                // cancellation, and onReconnectCancelled is reported instead.
                                Future<Boolean> pendingReconnect = pendingReconnectFutures.remove(unitId);
                                if (pendingReconnect != null && !pendingReconnect.isDone()) {
                                    pendingReconnect.cancel(false);
                                    BackgroundExecutors.executor().execute(
                                            () -> onReconnectCancelled(deviceSession)
                                    );
                                }

                                // If the SDK lookup throws, activeTransfer stays false and the
                                // attach future is still offered. A TRUE answer then ends in
                                // onAttachFailed with SDK_NOT_INITIALIZED.
                                boolean activeTransfer = false;
                                try {
                                    ensureInitialized();
                                    activeTransfer = DeviceManager.getDeviceManager().usbTransferInProgress(new UsbDeviceInfo(deviceSession));
                                } catch (Throwable t) {
                                    LOG.error("Health SDK May Not Be Initialized, Or Some Unknown Error Occurred", t);
                                }
                                SettableFuture<Boolean> future = null;
                                // While a transfer already runs for this unit (for instance one
                                // begun before a detach and reattach), the subclass gets a null
                                // future and no second transfer is started.
                                if (!activeTransfer) {
                                    future = SettableFuture.create();
                                    pendingAttachFutures.put(usbDeviceId, future);
                                    // Acts only when the subclass answers TRUE; FALSE or null
                                    // starts nothing.
                                    Futures.addCallback(future, (BackgroundExecutors.ResultCallback<Boolean>) result -> {
                                        if (result == Boolean.TRUE) {
                                            UsbSdkDeviceManager manager;
                                            try {
                                                ensureInitialized();
                                                manager = DeviceManager.getDeviceManager();
                                            } catch (Throwable t) {
                                                onAttachFailed(deviceSession, new GarminUsbException(t, UsbError.SDK_NOT_INITIALIZED));
                                                return;
                                            }
                                            try {
                                                // This activity is the UsbDelegate for the sync that
                                                // DeviceManager starts, so the sync's file
                                                // operations and transfer events come back through
                                                // the methods of this class.
                                                manager.attemptUsbTransfer(this, new UsbDeviceInfo(deviceSession));
                                            } catch (GarminUsbException ue) {
                                                onAttachFailed(deviceSession, ue);
                                            } catch(Throwable t) {
                                                // An exception wrapping a GarminUsbException is
                                                // unwrapped, so the subclass sees the original
                                                // UsbError; anything else is reported as OTHER.
                                                if (t.getCause() instanceof GarminUsbException) {
                                                    onAttachFailed(deviceSession, (GarminUsbException) t.getCause());
                                                } else {
                                                    onAttachFailed(deviceSession, new GarminUsbException(t, UsbError.OTHER));
                                                }
                                            }
                                        }
                                    }, BackgroundExecutors.executor());
                                }

                                // Example: unit 42 was on USB id 5 and now attaches as 9. This
                                // gives onReconnect(42, 5, 9) and then onDeviceReconnected(9,
                                // ...). Removing the entry makes any later attach of the unit a
                                // plain attach.
                                Integer expiredUsbId = this.expiredUsbIds.remove(unitId);
                                if (expiredUsbId != null) {
                                    onReconnect(unitId, expiredUsbId, usbDeviceId);
                                    onDeviceReconnected(usbDeviceId, deviceSession, future);
                                } else {
                                    onDeviceAttached(usbDeviceId, deviceSession, future);
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * deviceId is not used; the session is found by USB id alone, and false means none is open.
     */
    @Override
    public boolean deleteFile(int fileId, long deviceId, int usbDeviceId) {
        UsbDeviceSession fileXferSession = activeDevices.get(usbDeviceId);
        if (fileXferSession == null) {
            return false;
        } else {
            return fileXferSession.deleteFile(fileId);
        }
    }

    @Override
    public List<UsbFileInfo> enumerateFiles(
            long deviceId,
            int usbDeviceId,
            DownloadFileDefinition downloadFileDefinition
    ) {
        UsbDeviceSession fileXferSession = activeDevices.get(usbDeviceId);
        if (fileXferSession == null) {
            // Null when no session is open under this USB id.
            return null;
        } else {
            return fileXferSession.enumerateFiles(downloadFileDefinition);
        }
    }

    /**
     * Called on a background thread before each DeviceManager lookup; any Throwable from it or
     * from the lookup is caught by the caller.
     */
    protected abstract void ensureInitialized();

    protected abstract void onUnrecognizedDevice(String reason, int usbId);

    /**
     * The subclass completes the future with TRUE to start a transfer. The future is null while a
     * transfer is already running, and it is cancelled, followed by onAttachCancelled, if the
     * device detaches first.
     */
    protected abstract void onDeviceAttached(int usbId, GarminUsbDevice deviceSession, SettableFuture<Boolean> future);

    protected abstract void onAttachCancelled(int usbId);

    protected abstract void onAttachFailed(GarminUsbDevice deviceSession, GarminUsbException exception);

    /**
     * Uses the same future contract as onDeviceAttached, for a unit that was waiting in
     * expiredUsbIds.
     */
    protected abstract void onDeviceReconnected(int usbId, GarminUsbDevice deviceSession, SettableFuture<Boolean> future);

    protected abstract void onReconnectCancelled(GarminUsbDevice deviceSession);

    /**
     * These transfer hooks run on background executor threads, so any view updates must be posted
     * to the main thread.
     */
    protected abstract void onDeviceTransferProgress(GarminUsbDevice deviceSession, Integer prog);

    protected abstract void onTransferCompleted(GarminUsbDevice deviceSession);

    protected abstract void onTransferBegan(GarminUsbDevice deviceSession);

    protected abstract void onDeviceFailed(GarminUsbDevice deviceSession, GarminUsbException exception);

    /**
     * TRUE on the future keeps the unit waiting for a reconnect; FALSE or null ends with
     * onNoReconnect. The future is null when the session was closed after a transfer.
     */
    protected abstract void onDeviceDetached(GarminUsbDevice deviceSession, SettableFuture<Boolean> future);

    protected abstract void onDeviceUnavailable(GarminUsbDevice deviceSession);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent may itself be a device attach, and it is handled like one from
        // onNewIntent.
        handleUsbIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are told onUnregistered, then every stored session is closed; the sessions
        // stay in activeDevices.
        onUnregistered();
        for (UsbDeviceSession deviceSession : activeDevices.values()) {
            deviceSession.close();
        }
    }

    @Override
    public void onDeviceLacksLoggingSupport(long deviceId) {
        Optional<UsbDeviceSession> attachedDevice = findDeviceByUnitId(deviceId);
        attachedDevice.ifPresent(this::onDeviceUnavailable);
    }

    @Override
    public boolean onDisconnect(long deviceId, int usbDeviceId) {
        // Each listener call is posted separately, and the lock on this object keeps notification
        // loops from interleaving.
        synchronized (this) {
            for (ConnectionListener2 connectionListener : connectionListeners) {
                BackgroundExecutors.executor().execute(
                        () -> connectionListener.onDisconnect(deviceId, usbDeviceId)
                );
            }
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleUsbIntent(intent);
    }

    @Override
    public boolean onNoReconnect(long deviceId, int usbDeviceId) {
        synchronized (this) {
            synchronized (expiredUsbIds) {
                // Dropping the record stops buildConnectionStates from reporting the unit as
                // disconnected, and it makes the unit's next attach a plain attach.
                expiredUsbIds.remove(deviceId);
            }
            for (ConnectionListener2 connectionListener : connectionListeners) {
                BackgroundExecutors.executor().execute(
                        () -> connectionListener.onNoReconnect(deviceId, usbDeviceId)
                );
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(detachReceiver);
    }

    @Override
    public boolean onReconnect(long deviceId, int oldUsbId, int newUsbId) {
        synchronized (this) {
            for (ConnectionListener2 connectionListener : connectionListeners) {
                BackgroundExecutors.executor().execute(
                        () -> connectionListener.onReconnect(deviceId, oldUsbId, newUsbId)
                );
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(detachReceiver, DETACHED_FILTER);
    }

    @Override
    public void onTransferComplete(long deviceId, boolean shouldCloseDevice) {
        Optional<UsbDeviceSession> attachedDevice = findDeviceByUnitId(deviceId);
        attachedDevice.ifPresent(
                usbDeviceSession -> BackgroundExecutors.executor().execute(
                        () -> {
                            if (shouldCloseDevice) {
                                // Marked before closing so that the detach which follows offers no
                                // reconnect. The session stays in activeDevices until that detach.
                                closedUsbIds.add(usbDeviceSession.usbId());
                                usbDeviceSession.close();
                            }
                            onTransferCompleted(usbDeviceSession);
                        }
                )
        );
    }

    @Override
    public void onTransferFailed(long deviceId, Throwable error, UsbError reason) {
        Optional<UsbDeviceSession> attachedDevice = findDeviceByUnitId(deviceId);
        attachedDevice.ifPresent(
                usbDeviceSession -> BackgroundExecutors.executor().execute(
                        () -> {
                            // A failed transfer always closes the session, whatever the reason.
                            closedUsbIds.add(usbDeviceSession.usbId());
                            usbDeviceSession.close();
                            onDeviceFailed(usbDeviceSession, new GarminUsbException(error, reason));
                        }
                )
        );
    }

    @Override
    public void onTransferProgress(long deviceId, Integer newProgress) {
        Optional<UsbDeviceSession> attachedDevice = findDeviceByUnitId(deviceId);
        attachedDevice.ifPresent(
                usbDeviceSession -> BackgroundExecutors.executor().execute(
                        () -> onDeviceTransferProgress(usbDeviceSession, newProgress)
                )
        );
    }

    @Override
    public void onTransferStarted(long deviceId) {
        Optional<UsbDeviceSession> attachedDevice = findDeviceByUnitId(deviceId);
        attachedDevice.ifPresent(
                usbDeviceSession -> BackgroundExecutors.executor().execute(
                        () -> onTransferBegan(usbDeviceSession)
                )
        );
    }

    @Override
    public boolean onUnregistered() {
        synchronized (this) {
            for (ConnectionListener2 connectionListener : connectionListeners) {
                BackgroundExecutors.executor().execute(connectionListener::onUnregistered);
            }
        }
        return true;
    }

    @Override
    public UploadHandle queueUploads(
            long deviceId,
            int usbDeviceId,
            UploadFileDefinition uploadFileDefinition
    ) {
        UsbDeviceSession fileXferSession = activeDevices.get(usbDeviceId);
        if (fileXferSession == null) {
            return null;
        } else {
            return fileXferSession.queueUploads(uploadFileDefinition);
        }
    }

    @Override
    public boolean registerConnectionListener(ConnectionListener2 connectionListener) {
        // A duplicate add returns false, but the listener still receives onRegistered with the
        // current states.
        boolean added =  connectionListeners.add(connectionListener);
        // Called synchronously on the caller's thread, unlike the other listener notifications.
        connectionListener.onRegistered(
                buildConnectionStates()
        );
        return added;
    }

    @Override
    public byte[] transferFile(int fileId, int expectedLength, long deviceId, int usbDeviceId) {
        UsbDeviceSession fileXferSession = activeDevices.get(usbDeviceId);
        if (fileXferSession == null) {
            return null;
        } else {
            return fileXferSession.transferFile(fileId, expectedLength);
        }
    }

    @Override
    public boolean unregisterConnectionListener(ConnectionListener2 connectionListener) {
        boolean removed = connectionListeners.remove(connectionListener);
        // Called even when the listener was not registered.
        connectionListener.onUnregistered();
        return removed;
    }

    /**
     * Maps unit id to (USB id, connected). Expired units are written first and active sessions
     * overwrite them. Example: expired {42→5} and active {9→session of unit 42} give 42→(9, true).
     */
    private ConnectionStateMap buildConnectionStates() {
        HashMap<Long, Pair<Integer, Boolean>> states = new HashMap();

        synchronized (expiredUsbIds) {
            for (Long keyUnitId : expiredUsbIds.keySet()) {
                Integer usbId = expiredUsbIds.get(keyUnitId);
                states.put(
                        keyUnitId,
                        new Pair<>(usbId, false)
                );
            }

            for (Integer usbId : activeDevices.keySet()) {
                UsbDeviceSession deviceSession = activeDevices.get(usbId);
                // A concurrent detach can remove the entry between keySet and get.
                if (deviceSession != null) {
                    states.put(
                            deviceSession.garminUnitId(),
                            new Pair<>(usbId, true)
                    );
                }
            }
        }

        return new ConnectionStateMap(states);
    }

    /**
     * A linear scan; if two sessions share a unit id, the first one the map yields wins.
     */
    private Optional<UsbDeviceSession> findDeviceByUnitId(long unitId) {
        return activeDevices.values().stream()
                .filter(value -> value.garminUnitId() == unitId)
                .findFirst();
    }

    private Pair<String, ? extends UsbDeviceSession> openDevice(
            UsbDevice device
    ) {

        // Only the first interface is examined.
        if (device.getInterface(0).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
            return MassStorageDeviceOpener.open(device, this);
        } else if (device.getInterface(0)
                .getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC) {
            return VendorDeviceOpener.open(device, this);
        } else {
            return new Pair<>("Unrecognized Device Configuration", null);
        }
    }

    @Override
    public boolean onRegistered(ConnectionStateMap connectionStates) {
        synchronized (this) {
        }
        return false;
    }
}
