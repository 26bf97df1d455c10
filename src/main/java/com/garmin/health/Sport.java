package com.garmin.health;

/**
 * A FIT sport code, kept as the device wrote it.
 */
public final class Sport {
    public static final Sport GENERIC = new Sport((short) 0);

    final short code;

    Sport(short code) {
        this.code = code;
    }
}
