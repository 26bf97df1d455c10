package com.garmin.health;

/**
 * Invalid and unknown values of the FIT code tables.
 */
public final class Constants {
    /** Invalid value of a one-byte enum. */
    public static final short INVALID_VALUE = 0xFF;
    /** Invalid value of a 16-bit code. */
    public static final short INVALID_SHORT = (short) 0xFFFF;
    /** Invalid value of a 16-bit id. */
    public static final int INVALID_ID = 0xFFFF;
    /** Invalid value of a 32-bit flag set. */
    public static final long UNKNOWN_SYMPTOM = 0xFFFFFFFFL;

    private Constants() {
    }
}
