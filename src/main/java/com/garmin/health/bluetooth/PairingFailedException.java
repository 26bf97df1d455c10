package com.garmin.health.bluetooth;

/**
 * A pairing that did not complete, with a numeric reason.
 */
public class PairingFailedException extends Exception {
    /**
     * The reason given when a pairing fails on an unexpected error.
     */
    public static final int UNKNOWN = 1;

    private final int reason;

    public PairingFailedException(int reason) {
        this.reason = reason;
    }

    public PairingFailedException(int reason, Throwable cause) {
        super(cause);
        this.reason = reason;
    }

    public PairingFailedException(Throwable cause) {
        this(UNKNOWN, cause);
    }

    public int reason() {
        return reason;
    }
}
