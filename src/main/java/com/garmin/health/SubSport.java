package com.garmin.health;

/**
 * A FIT sub-sport code, kept as the device wrote it.
 */
public final class SubSport {
    public static final SubSport GENERIC = new SubSport((short) 0);

    final short code;

    SubSport(short code) {
        this.code = code;
    }
}
