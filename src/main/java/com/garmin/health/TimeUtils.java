package com.garmin.health;

import java.util.concurrent.TimeUnit;

/**
 * Time conversions shared by the FIT readers.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    /**
     * Converts a duration or point in time from one unit to another, truncating.
     */
    public static long convert(long value, TimeUnit from, TimeUnit to) {
        return to.convert(value, from);
    }
}
