package com.garmin.health.database.dtos;

import com.garmin.health.sync.Timestamp;

/**
 * A FIT file as received from a device: its bytes (kept as given, compressed or not), the device
 * it came from and the time span it covers.
 */
public class FitFile {
    private final byte[] data;
    private final long deviceId;
    private final Timestamp timestamp;

    public FitFile(byte[] data, long deviceId, Timestamp timestamp) {
        this.data = data;
        this.deviceId = deviceId;
        this.timestamp = timestamp;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }
}
