/*
 * Maps the file operations MODIFY, ADD and DELETE to codes 0 to 2; fromCode returns INVALID (0xFF)
 * for any other code and throws on a null one.
 */
package com.garmin.health;

public enum FileOperation {
    MODIFY((short) 0x0),
    ADD((short) 0x1),
    DELETE((short) 0x2),
    INVALID((short) 0xFF);

    protected short  code;

    FileOperation(short code) {
        this.code = code;
    }

    public static FileOperation fromCode(final Short code) {
        for (FileOperation type : values()) {
            if (code == type.code) {
                return type;
            }
        }
        return INVALID;
    }

    public static String nameOf(FileOperation type) {
        return type.name();
    }

    public short getCode() {
        return code;
    }
}
