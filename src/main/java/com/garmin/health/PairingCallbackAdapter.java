package com.garmin.health;

import android.os.Handler;
import android.os.Looper;

import com.garmin.device.pairing.PairingState;
import com.garmin.health.bluetooth.PairingFailedException;

import java.util.Collection;

/**
 * Hands a pairing's events to the app's callback on the main thread. Saving the device registers
 * it, tells the paired-state listeners and the app of the success; a failure ends the pairing.
 */
public class PairingCallbackAdapter implements DbDelegate {
    private final PairingCallback callback;
    private final Collection<DevicePairedStateListener> deviceListeners;
    private final BluetoothDeviceManager manager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PairingCallbackAdapter(PairingCallback callback, Collection<DevicePairedStateListener> deviceListeners,
                                  BluetoothDeviceManager manager) {
        this.callback = callback;
        this.deviceListeners = deviceListeners;
        this.manager = manager;
    }

    @Override
    public void save(PairingState device, String tag, String displayName, Callback<Void> callback) {
        paired(device.getDeviceInfo());
        callback.onSuccess(null);
    }

    void paired(DeviceInfoRecord deviceInfo) {
        Device device = manager.registerDevice(deviceInfo);
        for (DevicePairedStateListener l : deviceListeners) l.onDevicePaired(device);
        mainHandler.post(() -> callback.pairingSucceeded(device));
    }

    void failed(PairingFailedException e) {
        manager.currentPairing.set(null);
        mainHandler.post(() -> callback.pairingFailed(e));
    }

    void authRequested(AuthCompletion completion) {
        mainHandler.post(() -> callback.authRequested(completion));
    }

    void authTimeout() {
        mainHandler.post(callback::authTimeout);
    }
}
