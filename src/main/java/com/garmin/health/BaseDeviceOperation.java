package com.garmin.health;

import android.content.Context;

import com.garmin.device.pairing.PairingState;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

/**
 * One step of pairing a device. {@link #start()} runs the step; it ends when the step calls
 * {@link #complete()} or {@link #fail(OperationException)}.
 */
public abstract class BaseDeviceOperation {
    protected final Context context;
    protected final PairingState device;
    protected final DeviceSetupListener setupListener;
    protected final String tag;
    protected final Logger2 logger = Logger2.getLogger(getClass());
    private final SettableFuture<Void> result = SettableFuture.create();

    protected BaseDeviceOperation(Context context, PairingState pairingState, DeviceSetupListener setupListener, String tag) {
        this.context = context;
        this.device = pairingState;
        this.setupListener = setupListener;
        this.tag = tag;
    }

    /**
     * @return the step's outcome; it fails with the step's {@link OperationException}
     */
    public ListenableFuture<Void> start() {
        PairingManager.getInstance().track(device.getMacAddress(), this);
        try {
            runSetup();
        } catch (OperationException e) {
            fail(e);
        }
        return result;
    }

    /**
     * The step's work. By default the step saves the device to the local database.
     */
    protected void runSetup() throws OperationException {
        saveDeviceToLocalDatabase();
    }

    /**
     * Saves the device being paired. By default there is nothing to save.
     */
    protected void saveDeviceToLocalDatabase() throws OperationException {
        complete();
    }

    /**
     * Told what the device reported about itself once it is connected.
     */
    public void onDeviceDetails(ConnectionEvent event) {
    }

    /**
     * Asked for when the device's details are not known: the step cannot go on without them.
     */
    protected void requestDeviceInfo() {
        fail(new OperationException(this, OperationError.DEVICE_INFO_OBJ_NULL, "No details of " + device.getMacAddress()));
    }

    protected void completeSetup() {
        logger.debug("Setup of %s complete", device.getMacAddress());
        complete();
    }

    public void complete() {
        PairingManager.getInstance().untrack(device.getMacAddress(), this);
        result.set(null);
    }

    public void fail(OperationException e) {
        PairingManager.getInstance().untrack(device.getMacAddress(), this);
        result.setException(e);
    }

    protected void onConnectingFailed(String detail) {
        fail(new OperationException(this, OperationError.CONNECTION_FAILURE, detail));
    }

    protected void onConnectingTimedOut(String detail) {
        fail(new OperationException(this, OperationError.CONNECTION_TIMED_OUT, detail));
    }
}
