package com.garmin.health;

/**
 * An error a unit reported, with its response when there is one.
 */
public class DeviceException extends Exception {
    private final CommandResponse response;

    public DeviceException(CommandResponse response, String message) {
        super(message);
        this.response = response;
    }
}
