package com.garmin.health;

/**
 * Codes 0 to 2 are contiguous, and 255 marks an invalid value.
 */
public enum HeatAcclimation {
    DEACCLIMATIZING((short) 0),
    ACCLIMATIZING((short) 1),
    ACCLIMATIZED((short) 2),
    INVALID((short) 255);
    protected short value;

    HeatAcclimation(short value) {
        this.value = value;
    }

    /**
     * Unmatched codes return INVALID. A null argument throws NullPointerException on unboxing.
     */
    public static HeatAcclimation fromValue(Short value) {
        for (HeatAcclimation item : HeatAcclimation.values()) {
            if (value == item.value)
                return item;
        }
        return INVALID;
    }

    public static String nameOf(HeatAcclimation value) {
        return value.name();
    }

    public short getValue() {
        return value;
    }
}
