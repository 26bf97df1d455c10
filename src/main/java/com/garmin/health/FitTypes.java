package com.garmin.health;

/**
 * FIT profile types.
 */
public final class FitTypes {
    private FitTypes() {
    }

    /**
     * The profile type of a message field, which says how its value reads beyond its base type.
     */
    public enum FieldType {
        DATE_TIME,
        UINT8,
        UINT16,
        UINT32,
        SINT8,
        BYTE,
        CHECKSUM,
        MESSAGE_INDEX,
        ACWR_STATUS,
        ACWR_STATUS_FEEDBACK
    }
}
