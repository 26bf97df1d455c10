/*
 * Maps apnea discipline codes 0 to 10 to constants, with 255 as INVALID. fromValue scans values()
 * in order and returns INVALID for any code that has no match.
 */
package com.garmin.health;

public enum ApneaDiscipline {
    CONSTANT_WEIGHT_WITH_FINS((short) 0),
    CONSTANT_WEIGHT_WITH_BIFINS((short) 1),
    CONSTANT_WEIGHT_WITHOUT_FINS((short) 2),
    DYNAMIC_WITH_FINS((short) 3),
    DYNAMIC_WITH_BIFINS((short) 4),
    DYNAMIC_WITHOUT_FINS((short) 5),
    FREE_IMMERSION((short) 6),
    NO_LIMIT((short) 7),
    SPEED_ENDURANCE_APNEA((short) 8),
    STATIC_APNEA((short) 9),
    VARIABLE_WEIGHT((short) 10),
    INVALID((short) 255);
    protected short value;

    ApneaDiscipline(short value) {
        this.value = value;
    }

    public static ApneaDiscipline fromValue(Short value) {
        for (ApneaDiscipline item : ApneaDiscipline.values()) {
            // The Short argument is unboxed for this comparison, so a null argument throws
            // NullPointerException instead of returning INVALID.
            if (value == item.value)
                return item;
        }
        return INVALID;
    }

    public static String nameOf(ApneaDiscipline value) {
        return value.name();
    }

    public short getValue() {
        return value;
    }
}
