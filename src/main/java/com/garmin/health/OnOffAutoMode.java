/*
 * Maps on, off and auto modes to short codes, with lookup by code falling back to INVALID.
 */
package com.garmin.health;

public enum OnOffAutoMode {
    ON((short)0),
    OFF((short)1),
    AUTO((short)2),
    INVALID((short)255);


    public static String nameOf(OnOffAutoMode value) { return value.name(); }
    /**
     * Linear scan; e.g. 2 gives AUTO, 7 gives INVALID.
     */
    public static OnOffAutoMode fromValue(Short value) {
        for (OnOffAutoMode e : OnOffAutoMode.values()) {
            if (value == e.value) {
                return e;
            }
        }
        return INVALID;
    }

    protected short value;
    public short getValue() { return value; }

    OnOffAutoMode(short value) {
        this.value = value;
    }
}
