package com.garmin.health;

/**
 * FIT file types, as written in a file-id message and in file transfers.
 */
public enum FileType {
    SETTINGS((short) 2),
    ACTIVITY((short) 4),
    /** What a device logged, such as actigraphy and beat-to-beat intervals. */
    MONITORING((short) 32);

    private final short code;

    FileType(short code) {
        this.code = code;
    }

    public short code() {
        return code;
    }
}
