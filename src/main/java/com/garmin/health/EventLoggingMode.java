/*
 * Maps the logging-mode codes 0, 1 and 2, plus the code 255, to constants; fromValue scans them
 * and returns INVALID for any other code.
 */
package com.garmin.health;

public enum EventLoggingMode {
    OFF((short) 0),
    DURING_EVENT((short) 1),
    AFTER_EVENT((short) 2),
    INVALID((short) 255);

    protected short value;

    EventLoggingMode(short value) {
        this.value = value;
    }

    public static EventLoggingMode fromValue(Short  value) {
        for (EventLoggingMode t : values()) {
            if (value == t.value) {
                return t;
            }
        }
        return INVALID;
    }

    public static String toName(EventLoggingMode v) {
        return v.name();
    }

    public short getValue(){
        return value;
    }
}
