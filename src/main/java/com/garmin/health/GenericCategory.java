/*
 * Maps categories to short codes, with lookup by code falling back to INVALID.
 */
package com.garmin.health;

public enum GenericCategory {
    GENERIC_1((short)0),
    GENERIC_2((short)1),
    GENERIC_3((short)2),
    GENERIC_4((short)3),
    GENERIC_5((short)4),
    GENERIC_6((short)5),
    GENERIC_7((short)6),
    GENERIC_8((short)7),
    INVALID((short)255);


    public static String nameOf(GenericCategory value) { return value.name(); }
    /**
     * Linear scan comparing the unboxed argument with each code; e.g. 3 gives GENERIC_4, 9 gives
     * INVALID.
     */
    public static GenericCategory fromValue(Short value) {
        for (GenericCategory e : GenericCategory.values()) {
            if (value == e.value) {
                return e;
            }
        }
        return INVALID;
    }

    protected short value;
    public short getValue() { return value; }

    GenericCategory(short value) {
        this.value = value;
    }
}
