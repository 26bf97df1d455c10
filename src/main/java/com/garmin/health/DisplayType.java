/*
 * Enumerates display types whose constant names run from _4 to _38 against codes 0 to 34, plus
 * INVALID at 255; fromCode scans values() linearly and returns INVALID for any code without a
 * constant.
 */
package com.garmin.health;

public enum DisplayType {
    /**
     * Each name's number is its code plus 4, so fromCode((short)3) returns _7 and
     * fromCode((short)35) returns INVALID.
     */
    _4((short)0),
    _5((short)1),
    _6((short)2),
    _7((short)3),
    _8((short)4),
    _9((short)5),
    _10((short)6),
    _11((short)7),
    _12((short)8),
    _13((short)9),
    _14((short)10),
    _15((short)11),
    _16((short)12),
    _17((short)13),
    _18((short)14),
    _19((short)15),
    _20((short)16),
    _21((short)17),
    _22((short)18),
    _23((short)19),
    _24((short)20),
    _25((short)21),
    _26((short)22),
    _27((short)23),
    _28((short)24),
    _29((short)25),
    _30((short)26),
    _31((short)27),
    _32((short)28),
    _33((short)29),
    _34((short)30),
    _35((short)31),
    _36((short)32),
    _37((short)33),
    _38((short)34),
    INVALID((short)255),;
    protected short code;
    DisplayType(short c)
    {
        code = c;
    }

    public static DisplayType fromCode(Short code)
    {
        for (DisplayType value : DisplayType.values())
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

    public static String nameOf(DisplayType displayType)
    {
        return displayType.name();
    }
}
