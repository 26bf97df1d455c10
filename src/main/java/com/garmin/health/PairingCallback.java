package com.garmin.health;

import com.garmin.health.bluetooth.PairingFailedException;

/**
 * Follows one pairing started with {@link DeviceManager#pair(ScannedDevice, PairingCallback)}.
 */
public interface PairingCallback {
    void pairingSucceeded(Device device);

    void pairingFailed(PairingFailedException exception);

    /**
     * The device shows a passkey that must be entered through the completion.
     */
    void authRequested(AuthCompletion completion);

    /**
     * No passkey was entered in time; the pairing fails.
     */
    void authTimeout();
}
