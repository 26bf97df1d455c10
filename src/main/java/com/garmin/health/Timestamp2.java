package com.garmin.health;

/**
 * A FIT date_time: seconds since 1989-12-31 00:00 UTC. Values below 0x10000000 are relative to
 * the device's power-on rather than absolute.
 */
public class Timestamp2 {
    private final Long value;

    public Timestamp2(Long value) {
        this.value = value;
    }

    public Timestamp2(Timestamp2 other) {
        this(other.value);
    }

    public Long getValue() {
        return value;
    }
}
