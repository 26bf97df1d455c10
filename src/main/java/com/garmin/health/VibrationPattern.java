/*
 * Vibration pattern codes 0 to 4, with 255 as INVALID. fromValue scans values() and returns
 * INVALID for any code that has no match.
 */
package com.garmin.health;

public enum VibrationPattern {
    BLINK((short) 0),
    PULSE((short) 1),
    BEACON((short) 2),
    BLITZ((short) 3),
    CADENCE((short) 4),
    INVALID((short) 255);
    protected short value;

    VibrationPattern(short value) {
        this.value = value;
    }

    public static VibrationPattern fromValue(Short value) {
        for (VibrationPattern item : VibrationPattern.values()) {
            // Unboxing the Short means a null argument throws NullPointerException rather than
            // returning INVALID.
            if (value == item.value)
                return item;
        }
        return INVALID;
    }

    public static String nameOf(VibrationPattern value) {
        return value.name();
    }

    public short getValue() {
        return value;
    }
}
