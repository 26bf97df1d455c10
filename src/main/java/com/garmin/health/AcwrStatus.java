package com.garmin.health;

/**
 * Status of the acute to chronic workload ratio.
 */
public enum AcwrStatus {
    NONE((short) 0),
    LOW((short) 1),
    OPTIMAL((short) 2),
    HIGH((short) 3),
    VERY_HIGH((short) 4),
    INVALID((short) 0xFF);

    protected short value;

    AcwrStatus(short value) {
        this.value = value;
    }

    /**
     * Unknown values map to INVALID.
     */
    public static AcwrStatus fromValue(Short value) {
        for (AcwrStatus status : values()) {
            if (value == status.value) {
                return status;
            }
        }
        return INVALID;
    }
}
