package com.garmin.health;

/**
 * Thrown when FIT data cannot be decoded: a bad header, a record for an undefined local message,
 * or data that ends early.
 */
public class FitParseException extends Exception {
    public FitParseException(String message) {
        super(message);
    }

    public FitParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
