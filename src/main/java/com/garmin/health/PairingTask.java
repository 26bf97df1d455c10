package com.garmin.health;

import android.content.Context;

import com.garmin.device.pairing.PairingState;
import com.garmin.device.pairing.devices.DeviceInfoDTO;
import com.garmin.health.bluetooth.PairingFailedException;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * One pairing: connects to the scanned device and bonds with it, asking the app for the passkey
 * when the device shows one; runs the product's handshake; saves the device; completes its setup;
 * and starts its first settings sync. A failed step fails the pairing with its code.
 */
public class PairingTask extends AbstractPairing implements DeviceSetupListener {
    private static final Logger2 LOGGER = Logger2.getLogger(PairingTask.class);
    /** How long the app has to enter a passkey. */
    static final int PASSKEY_TIMEOUT_SECONDS = 60;

    private final ScannedBleDevice device;
    private final PairingCallbackAdapter callback;
    private final Context context;
    private final DeviceSyncSession session;
    private final Executor executor;
    private final SettableFuture<Void> result = SettableFuture.create();

    public PairingTask(ScannedBleDevice device, PairingCallbackAdapter callback, Context context, DeviceSyncSession session,
                       Executor executor) {
        this.device = device;
        this.callback = callback;
        this.context = context;
        this.session = session;
        this.executor = executor;
    }

    public ListenableFuture<Void> start() {
        executor.execute(this::run);
        return result;
    }

    private void run() {
        PairingState state = new PairingState(device.address(), device, this::askPasskey);
        try {
            new ConnectOperation(context, state, this).start().get();
            DeviceInfoDTO info = state.getDeviceInfo();
            startPairing(context, DeviceServices.HOST_CONFIGURATION, info);
            new SaveDeviceToDbOperation(context, state, this, callback).start().get();
            new PairingSetupTask(context, state, this, "PairingSetupTask").start().get();
            session.startSync(context, new SettingsFileRecorder(context, info.getMacAddress()), info.getMacAddress(),
                    info.getUnitId(), done -> LOGGER.info("First sync of %s finished: %s", info.getMacAddress(), done));
            DeviceServices.handshakeComplete(info.getMacAddress());
            result.set(null);
        } catch (Exception e) {
            PairingFailedException failure = toPairingFailure(e instanceof ExecutionException ? e.getCause() : e);
            callback.failed(failure);
            result.setException(failure);
        }
    }

    @Override
    public void onMilestone(SetupMilestone2 milestone) {
        LOGGER.info("%s: %s", device.address(), milestone);
    }

    @Override
    public void onMilestone(SetupMilestone2 milestone, OperationError error, String detail) {
        LOGGER.warn("%s: %s, %s (%s)", device.address(), milestone, error, detail);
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
                ServiceLocator.getInstance().getConnectionManager().disconnect(device.address());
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
