/*
 * Gives each import mode a short code; fromCode finds it by scanning values(), so 1 yields REPLACE
 * while 3 yields INVALID.
 */
package com.garmin.health;

public enum ImportMode {
    MERGE((short)0),
    REPLACE((short)1),
    DELETE_EXISTING((short)2),
    INVALID((short)255),;
    protected short code;
    ImportMode(short c)
    {
        code = c;
    }

    public static ImportMode fromCode(Short code)
    {
        for (ImportMode value : ImportMode.values())
        {
            // Unboxing means a null code throws NullPointerException.
            if (code == value.getCode())
                return value;
        }
        return INVALID;
    }

    public short getCode()
    {
        return code;
    }

    public static String nameOf(ImportMode importMode)
    {
        return importMode.name();
    }
}
