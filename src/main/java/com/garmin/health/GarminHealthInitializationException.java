package com.garmin.health;

/**
 * The SDK could not be initialized, for instance because its licence did not verify.
 */
public class GarminHealthInitializationException extends Exception {
    public GarminHealthInitializationException(String message) {
        super(message);
    }

    public GarminHealthInitializationException(Throwable cause) {
        super(cause);
    }
}
