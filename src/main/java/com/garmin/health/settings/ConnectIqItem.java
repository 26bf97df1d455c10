package com.garmin.health.settings;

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

    public UUID getUuid() { return uuid; }

    public String getName() { return name; }
}
