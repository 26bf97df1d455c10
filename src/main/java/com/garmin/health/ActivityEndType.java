/*
 * Maps short codes to activity end types; fromCode scans the constants in order and falls back to
 * INVALID, which also owns code 0xFF.
 */
package com.garmin.health;

public enum ActivityEndType {

    ACTIVITY_END((short)0),
    MANUAL((short)1),
    AUTO_MULTI_SPORT((short)2),
    FITNESS_EQUIPMENT((short)3),
    INVALID((short)0xFF);

    protected short code;

    ActivityEndType(short code) {
        this.code = code;
    }

    /**
     * A null code throws NullPointerException when it is unboxed for the comparison; an unmatched
     * value such as 7 returns INVALID.
     */
    static public ActivityEndType fromCode(Short code)
    {
        for (ActivityEndType activityEndType : ActivityEndType.values())
        {
            if ( code == activityEndType.code )
            {
                return activityEndType;
            }
        }
        
        return INVALID;
    }

    static public String nameOf(ActivityEndType responseType)
    {
        return responseType.name();
    }

    public short getCode() {
        return code;
    }
}
