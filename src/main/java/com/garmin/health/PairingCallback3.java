package com.garmin.health;

import com.garmin.device.pairing.devices.DeviceInfoDTO;

/**
 * Consulted and told by a {@link PairingHandler} during the handshake.
 */
public interface PairingCallback3 {
    boolean isUnitBlocked(long unitId);

    void onDeviceConfigured(DeviceInfoDTO deviceDto, byte[] deviceXml, String deviceSettingsJson);
}
