package com.garmin.health;

import com.garmin.health.bluetooth.PairingFailedException;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * One pairing: bonds with the scanned device, asking the app for the passkey when the device
 * shows one, then registers the device.
 */
public class PairingTask {
    /** How long the app has to enter a passkey. */
    static final int PASSKEY_TIMEOUT_SECONDS = 60;
    /** The reason given when the device refused the bond or no passkey came. */
    static final int CONNECTION_FAILED = 3;

    private final ScannedBleDevice device;
    private final PairingCallbackAdapter callback;
    private final ConnectionManager connectionManager;
    private final Executor executor;

    public PairingTask(ScannedBleDevice device, PairingCallbackAdapter callback, ConnectionManager connectionManager,
                       Executor executor) {
        this.device = device;
        this.callback = callback;
        this.connectionManager = connectionManager;
        this.executor = executor;
    }

    public ListenableFuture<Void> start() {
        ListenableFutureTask<Void> task = ListenableFutureTask.create(() -> {
            PairingFailedException failure;
            try {
                DeviceInfoRecord info = connectionManager.pair(device.address(), this::askPasskey);
                if (info != null) {
                    callback.paired(info);
                    return null;
                }
                failure = new PairingFailedException(CONNECTION_FAILED);
            } catch (RuntimeException e) {
                failure = new PairingFailedException(e);
            }
            callback.failed(failure);
            throw failure;
        });
        executor.execute(task);
        return task;
    }

    /**
     * The passkey may also come through the device's {@link AuthenticatedDevice}, as
     * {@link GarminAuthHelper} hands it over.
     *
     * @return the passkey the user entered, or null when none came in time
     */
    private String askPasskey() {
        SettableFuture<String> passkey = SettableFuture.create();
        ServiceLocator.getInstance().registerCapability(device.address(), AuthenticatedDevice.class, new AuthenticatedDevice() {
            @Override public void submitPasskey(String entered) {
                passkey.set(entered);
            }

            @Override public void removeBond() {
                connectionManager.disconnect(device.address());
            }
        });
        callback.authRequested(new AuthCompletionImpl(passkey, PASSKEY_TIMEOUT_SECONDS, callback::authTimeout));
        try {
            return passkey.get();
        } catch (InterruptedException | ExecutionException e) {
            return null;
        }
    }
}
