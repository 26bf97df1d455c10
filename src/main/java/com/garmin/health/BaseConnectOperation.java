/*
 * Drives connecting to a device and its authentication handshake, reporting progress as setup
 * milestones. connect registers a bonding receiver and then does one of three things: it finishes
 * at once for a device that is already authenticated, requests device info, or starts
 * authentication. onDeviceDetails and handleHandshakeCompleted finish the handshake, and the
 * failure and timeout handlers report errors. A success callback set beforehand is sent with the
 * started milestone, and it routes completion to awaitCallbackCompletion instead of complete.
 */
package com.garmin.health;

import android.content.Context;

import com.garmin.device.pairing.PairingState;
import com.garmin.device.pairing.devices.DeviceInfoDTO;
import com.garmin.device.pairing.receivers.BluetoothBondingBroadcastReceiver;
import com.garmin.function.Consumer;

/**
 * Base connect operation.
 */

public abstract class BaseConnectOperation extends BaseDeviceOperation {

    private static final Integer ZERO = 0;

    /**
     * Created and registered lazily by connect under this operation's tag, and unregistered when
     * the handshake completes.
     */
    protected BluetoothBondingBroadcastReceiver bondingReceiver;
    private Consumer<Integer> successCallback;

    public BaseConnectOperation(Context context, PairingState pairingState, DeviceSetupListener setupListener, String tag) {
        super(context, pairingState, setupListener, tag);
    }

    public void connect() {

        logger.info("Connect to device");

        if (this.bondingReceiver == null) {
            this.bondingReceiver = new BluetoothBondingBroadcastReceiver(this.setupListener);
            this.bondingReceiver.register(this.tag);
        }

        // Skipping authentication needs both stored device info and PairingManager reporting that
        // MAC as authenticated. The device's own flag then picks between rerunning handshake
        // completion and completing directly.
        if (this.device.getDeviceInfo() != null && PairingManager.getInstance().isAuthenticated(this.device.getDeviceInfo().getMacAddress())) {
            logger.debug("Device already connected and authenticated");
            if (this.device.isAuthenticated()) {
                handleHandshakeCompleted(this.device.getDeviceInfo());
            } else {
                this.setupListener.onMilestone(SetupMilestone2.CONNECTING_SUCCESS);
                complete();
            }
        } else { //  Otherwise, we need to run the auth process.
            // Without device details, device info is requested instead of starting authentication.
            if (this.device.getDeviceDetails() == null) {
                requestDeviceInfo();
            } else {
                PairingManager.getInstance().startAuthentication(device);
                DeviceSetupListener listener = this.setupListener;
                if (listener != null) {
                    listener.onMilestone(SetupMilestone2.CONNECTING);
                }
            }
        }

    }

    /**
     * Wraps the profile carried by the connection event as device info and completes the handshake
     * with it.
     */
    @Override
    public void onDeviceDetails(ConnectionEvent event) {
        handleHandshakeCompleted(new DeviceInfoDTO(event.getProfile()));
    }

    /**
     * Stops the bonding receiver, stores the device info, clears the pending-handshake flag and
     * marks the device as connecting before any milestone is sent.
     */
    public void handleHandshakeCompleted(DeviceInfoDTO deviceInfoDTO) {
        BluetoothBondingBroadcastReceiver receiver = this.bondingReceiver;
        if (receiver != null) {
            receiver.unregister(this.tag);
        }
        this.device.setDeviceInfo(deviceInfoDTO);
        this.device.setPendingHandshake(false);
        this.device.setConnecting(true);
        logger.debug("handleHandshakeCompleted: sending milestone STARTED to device");
        PairingManager.getInstance().sendStartedMilestone(deviceInfoDTO.getMacAddress(), successCallback);
        DeviceSetupListener listener = this.setupListener;
        if (listener != null) {
            listener.onMilestone(SetupMilestone2.CONNECTING_SUCCESS);
        }
        // successCallback is read only here, so setSuccessCallback must be called before the
        // handshake completes to have any effect.
        if(successCallback != null) {
            logger.debug("Operation included an optional callback, must await completion.");
            awaitCallbackCompletion();
        }
        else {
            complete();
        }
    }

    public void awaitCallbackCompletion() {
       /* Called when a success callback was supplied; subclasses can override this method to wait for its
       * completion. */
    }

    /**
     * Reports CONNECTING_FAILURE with the failure code's name as the detail, then passes the same
     * name to onConnectingFailed.
     */
    public void handleConnectingFailure(ConnectionFailureCode failureCode) {
        logger.warn(".handleConnectingFailure(): " + failureCode);
        DeviceSetupListener listener = this.setupListener;
        if (listener != null) {
            listener.onMilestone(SetupMilestone2.CONNECTING_FAILURE, OperationError.CONNECTION_FAILURE, failureCode.name());
        }
        onConnectingFailed(failureCode.name());
    }

    /**
     * Mirrors the failure path but reports CONNECTING_TIMEOUT with CONNECTION_TIMED_OUT and calls
     * onConnectingTimedOut.
     */
    public void handleConnectingTimeout(ConnectionFailureCode failureCode) {
        logger.warn(".handleConnectingTimeout(): " + failureCode);
        DeviceSetupListener listener = this.setupListener;
        if (listener != null) {
            listener.onMilestone(SetupMilestone2.CONNECTING_TIMEOUT, OperationError.CONNECTION_TIMED_OUT, failureCode.name());
        }
        onConnectingTimedOut(failureCode.name());
    }

    public void setSuccessCallback(Consumer<Integer> callback) {
        this.successCallback = callback;
    }
}
