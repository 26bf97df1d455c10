/*
 * Maps course activity kinds to the short codes 0x0 to 0xC, with INVALID at 0xFF as the fallback
 * for any code not listed.
 */
package com.garmin.health;

public enum CourseActivityType {
    AUTOMOBILE((short) 0x0),
    BICYCLE((short) 0x1),
    PEDESTRIAN((short) 0x2),
    TOUR_CYCLING((short) 0x3),
    MOUNTAIN_BIKING((short) 0x4),
    DIRECT_ROUTE((short) 0x5),
    MOTORCYCLE((short) 0x6),
    HIKING((short) 0x7),
    MOUNTAINEERING((short) 0x8),
    MOTOR_OFF_ROAD((short) 0x9),
    PROMPTED((short) 0xA),
    GRAVEL_CYCLING((short) 0xB),
    MIXED_SURFACE_CYCLING((short) 0xC),
    INVALID((short) 0xFF);

    protected short  code;

    CourseActivityType(short code) {
        this.code = code;
    }

    /**
     * Scans the constants comparing the unboxed value, so a null code throws NullPointerException;
     * fromCode((short) 0xB) gives GRAVEL_CYCLING and fromCode((short) 0x20) gives INVALID.
     */
    public static CourseActivityType fromCode(final Short code) {
        for (CourseActivityType type : values()) {
            if (code == type.code) {
                return type;
            }
        }
        return INVALID;
    }

    public static String nameOf(CourseActivityType type) {
        return type.name();
    }

    public short getCode() {
        return code;
    }
}
