package com.garmin.health;

/**
 * The state of the link between the phone and a device.
 */
public enum ConnectionState {
    CONNECTED,
    CONNECTING,
    DISCONNECTED
}
