package com.garmin.health.settings;

import com.google.protobuf.ByteString;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A ConnectIQ application on a device.
 */
public class ConnectIqItem {
    private final UUID uuid;
    private final String name;

    public ConnectIqItem(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public String getName() { return name; }

    /**
     * @return the UUID's 16 bytes, most significant first
     */
    public ByteString getUuidByteString() {
        return ByteString.copyFrom(ByteBuffer.allocate(16)
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array());
    }
}
