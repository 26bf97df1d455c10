/*
 * Pairs each field type with a short code; fromCode returns the first constant whose code matches,
 * or INVALID (255) for any other code such as 6.
 */
package com.garmin.health;

public enum FieldType {
    SELECT_ONE((short)0),
    SELECT_MULTIPLE((short)1),
    NUMBER((short)2),
    STRING((short)3),
    BAR_GRAPH((short)4),
    TEXT_PAGE((short)5),
    INVALID((short)255),;
    protected short code;
    FieldType(short c)
    {
        code = c;
    }

    public static FieldType fromCode(Short code)
    {
        for (FieldType value : FieldType.values())
        {
            // A null code fails here on unboxing.
            if (code == value.getCode())
                return value;
        }
        return INVALID;
    }

    public short getCode()
    {
        return code;
    }

    public static String nameOf(FieldType fieldType)
    {
        return fieldType.name();
    }
}
