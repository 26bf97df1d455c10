/*
 * Maps activity types to short codes; fromCode scans values() in declaration order and returns
 * INVALID (code 255) when nothing matches, e.g. for code 9.
 */
package com.garmin.health;

public enum ActivityType {
    RUN((short)0),
    BIKE((short)1),
    SWIM((short)2),
    TRIATHLON((short)3),
    OUTDOOR((short)4),
    WELLNESS((short)5),
    INVALID((short)255),;
    protected short code;
    ActivityType(short c)
    {
        code = c;
    }

    public static ActivityType fromCode(Short code)
    {
        for (ActivityType value : ActivityType.values())
        {
            // Unboxes the Short argument, so a null code throws NullPointerException.
            if (code == value.getCode())
                return value;
        }
        return INVALID;
    }

    public short getCode()
    {
        return code;
    }

    public static String nameOf(ActivityType activityType)
    {
        return activityType.name();
    }
}
