/*
 * Maps sensor mounting locations to short codes, several of which are shared by two constants,
 * with INVALID at 0xFF for any code not listed.
 */
package com.garmin.health;

public enum SensorLocation {
    FOOT_LACES((short) 0x0),
    FOOT_MIDSOLE((short) 0x1),
    CHEST((short) 0xE),
    WRIST((short) 0x3),
    SPINDLE_LEFT((short) 0x4),
    SPINDLE_RIGHT((short) 0x5),
    CRANK_LEFT((short) 0x6),
    CRANK_RIGHT((short) 0x7),
    OTHER((short) 0x0),
    TOP_OF_SHOE((short) 0x1),
    IN_SHOE((short) 0x2),
    HIP((short) 0x3),
    FRONT_WHEEL((short) 0x4),
    LEFT_CRANK((short) 0x5),
    RIGHT_CRANK((short) 0x6),
    LEFT_PEDAL((short) 0x7),
    RIGHT_PEDAL((short) 0x8),
    FRONT_HUB((short) 0x9),
    REAR_DROPOUT((short) 0xA),
    CHAINSTAY((short) 0xB),
    REAR_WHEEL((short) 0xC),
    REAR_HUB((short) 0xD),
    SPIDER((short) 0xF),
    CHAIN_RING((short) 0x10),
    OWN_TANK((short) 0x11),
    OTHER_TANK((short) 0x12),
    INVALID((short) 0xFF);

    protected short code;

    SensorLocation(short code) {
        this.code = code;
    }

    /**
     * Returns the first constant in declaration order whose code matches, so a shared code
     * resolves to the earlier name. For example, 0x0 gives FOOT_LACES and never OTHER, and 0x3
     * gives WRIST rather than HIP. A null code throws when it is unboxed.
     */
    public static SensorLocation fromCode(final Short code) {
        for (SensorLocation type : values()) {
            if (code == type.code) {
                return type;
            }
        }
        return INVALID;
    }

    public static String nameOf(SensorLocation type) {
        return type.name();
    }

    public short getCode() {
        return code;
    }
}
