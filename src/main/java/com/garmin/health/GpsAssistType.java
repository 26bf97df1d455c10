/*
 * Maps short codes to GPS assist types; fromCode returns the first constant with an equal code, or
 * INVALID when none matches.
 */
package com.garmin.health;

public enum GpsAssistType {

    WIFI_CONFIG((short)0),
    MTK_EPO((short) 1),
    INVALID((short)0xFF);

    protected short code;

    GpsAssistType(short code) {
        this.code = code;
    }

    /**
     * Passing null throws NullPointerException on unboxing; code 0xFF returns INVALID through its
     * own match.
     */
    static public GpsAssistType fromCode(Short code)
    {
        for (GpsAssistType gpsAssistType : GpsAssistType.values())
        {
            if ( code == gpsAssistType.code )
            {
                return gpsAssistType;
            }
        }
        
        return INVALID;
    }

    static public String nameOf(GpsAssistType responseType)
    {
        return responseType.name();
    }

    public short getCode() {
        return code;
    }
}
