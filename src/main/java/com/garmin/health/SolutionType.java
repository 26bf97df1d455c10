/*
 * Maps solution types to short codes 0 through 6, with INVALID at 255; fromCode walks values() in
 * declaration order and returns INVALID when no code matches.
 */
package com.garmin.health;

public enum SolutionType {
    FORCE_NO_SOLUTION((short)0),
    NO_SOLUTION((short)1),
    DR((short)2),
    TWO_D((short)3),
    THREE_D((short)4),
    TWO_D_DIFF((short)5),
    THREE_D_DIFF((short)6),
    INVALID((short)255),;
    protected short code;
    SolutionType(short c)
    {
        code = c;
    }

    public static SolutionType fromCode(Short code)
    {
        for (SolutionType value : SolutionType.values())
        {
            // The comparison unboxes the Short argument, so passing null throws
            // NullPointerException.
            if (code == value.getCode())
                return value;
        }
        return INVALID;
    }

    public short getCode()
    {
        return code;
    }

    public static String nameOf(SolutionType solutionType)
    {
        return solutionType.name();
    }
}
