package com.garmin.health;

/**
 * Wire codes for a level setting. AUTO and INVALID lie outside the 0 to 100 range bounded by
 * MINIMUM and MAXIMUM.
 */
public enum LevelSetting {
    MINIMUM((short) 0),
    MAXIMUM((short) 100),
    AUTO((short) 254),
    INVALID((short) 255);
    protected short value;

    LevelSetting(short value) {
        this.value = value;
    }

    /**
     * Matches only the four listed codes, so a level such as 50 comes back as INVALID. A null
     * argument throws NullPointerException when it is unboxed for the comparison.
     */
    public static LevelSetting fromValue(Short value) {
        for (LevelSetting item : LevelSetting.values()) {
            if (value == item.value)
                return item;
        }
        return INVALID;
    }

    public static String nameOf(LevelSetting value) {
        return value.name();
    }

    public short getValue() {
        return value;
    }
}
