/*
 * Maps golf shot types to short codes, with lookup by code falling back to INVALID.
 */
package com.garmin.health;

public enum GolfShotType {
    TEE_SHOT((short)0),
    APPROACH_SHOT((short)1),
    RECOVERY_SHOT((short)2),
    CHIP_SHOT((short)3),
    LAY_UP((short)4),
    PUTT((short)5),
    INVALID((short)255);


    public static String nameOf(GolfShotType value) { return value.name(); }
    /**
     * Linear scan over the constants; e.g. 5 gives PUTT, 6 gives INVALID.
     */
    public static GolfShotType fromValue(Short value) {
        for (GolfShotType e : GolfShotType.values()) {
            if (value == e.value) {
                return e;
            }
        }
        return INVALID;
    }

    protected short value;
    public short getValue() { return value; }

    GolfShotType(short value) {
        this.value = value;
    }
}
