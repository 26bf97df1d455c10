/*
 * Posture codes: seated 0, standing 128, and uncertain variants at 64 and 192. fromValue returns
 * INVALID for any other code; a null argument throws when it is unboxed.
 */
package com.garmin.health;

public enum Posture {
    SEATED((short) 0),
    UNCERTAIN_SEATED((short) 64),
    UNCERTAIN_STANDING((short) 192),
    STANDING((short) 128),
    INVALID((short) 255);
    protected short value;

    Posture(short value) {
        this.value = value;
    }

    public static Posture fromValue(Short value) {
        for (Posture item : Posture.values()) {
            if (value == item.value)
                return item;
        }
        return INVALID;
    }

    public static String nameOf(Posture value) {
        return value.name();
    }

    public short getValue() {
        return value;
    }
}
