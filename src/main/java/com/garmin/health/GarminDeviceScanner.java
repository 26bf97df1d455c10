package com.garmin.health;

import java.util.List;

/**
 * Receives scan results while registered with
 * {@link AbstractDeviceManager#registerGarminDeviceScanner(GarminDeviceScanner)}.
 */
public abstract class GarminDeviceScanner {

    public abstract void onScannedDevice(ScannedDevice device);

    public abstract void onBatchScannedDevices(List<ScannedDevice> devices);

    public abstract void onScanFailed(Integer errorCode);

    /**
     * @return whether found devices should be probed for more details, or null to leave it to the
     * SDK
     */
    public Boolean getShouldProbeToScan() {
        return null;
    }
}
