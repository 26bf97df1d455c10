/*
 * Encodes session states as short codes; fromCode scans values() and maps unmatched codes to
 * INVALID, which is separate from UNKNOWN at code 3, so fromCode((short)3) returns UNKNOWN but
 * fromCode((short)4) returns INVALID.
 */
package com.garmin.health;

public enum SessionState {
    READY((short)0),
    IN_USE((short)1),
    PAUSED((short)2),
    UNKNOWN((short)3),
    INVALID((short)255),;
    protected short code;
    SessionState(short c)
    {
        code = c;
    }

    public static SessionState fromCode(Short code)
    {
        for (SessionState value : SessionState.values())
        {
            if (code == value.getCode())
                return value;
        }
        return INVALID;
    }

    public short getCode()
    {
        return code;
    }

    public static String nameOf(SessionState sessionState)
    {
        return sessionState.name();
    }
}
