/*
 * createForDevice builds a handler by reflection from the class name in DeviceNameMap using its
 * no-argument constructor, starts the handshake with that map's options, and returns it;
 * initialize is not called along the way.
 */
package com.garmin.health;

import android.content.Context;

import com.garmin.device.pairing.devices.DeviceInfoDTO;
import com.garmin.device.pairing.setup.HandshakeOptions;

public interface PairingHandler {
    static PairingHandler createForDevice(DeviceNameMap deviceEnum, PairingCallback3 callback) throws ReflectiveOperationException {
        PairingHandler pairingHandler = (PairingHandler) Class.forName(deviceEnum.handlerClassName).newInstance();
        pairingHandler.startHandshake(deviceEnum.handshakeOptions, callback);
        return pairingHandler;
    }

    void initialize(Context context, DeviceInfoDTO device);

    void startHandshake(HandshakeOptions handshakeOptions, PairingCallback3 callback);
}
