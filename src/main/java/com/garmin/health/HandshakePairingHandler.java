package com.garmin.health;

import android.content.Context;

import com.garmin.device.pairing.devices.DeviceInfoDTO;
import com.garmin.device.pairing.setup.HandshakeOptions;

/**
 * The pairing handshake of the products in {@link DeviceNameMap}: once the device is known, sends it
 * the settings of its product's handshake, unless the unit is blocked.
 */
public class HandshakePairingHandler implements PairingHandler {
    private HandshakeOptions options;
    private PairingCallback3 callback;

    @Override
    public void startHandshake(HandshakeOptions handshakeOptions, PairingCallback3 callback) {
        this.options = handshakeOptions;
        this.callback = callback;
    }

    @Override
    public void initialize(Context context, DeviceInfoDTO device) {
        if (callback.isUnitBlocked(device.getUnitId())) {
            return;
        }
        ConnectedDevice connected = DeviceServices.getConnectedDevice(device.getMacAddress());
        if (connected == null) {
            throw new IllegalStateException(device.getMacAddress() + " is not connected");
        }
        new SettingsHandshake(connected, options).send();
        callback.onDeviceConfigured(device, null, null);
    }
}
