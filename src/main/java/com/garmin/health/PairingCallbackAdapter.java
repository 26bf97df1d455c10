package com.garmin.health;

import android.os.Handler;
import android.os.Looper;

import com.garmin.health.bluetooth.PairingFailedException;

import java.util.Collection;

/**
 * Hands a pairing's events to the app's callback on the main thread. A success also registers
 * the device and tells the paired-state listeners; a failure ends the pairing.
 */
public class PairingCallbackAdapter {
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
