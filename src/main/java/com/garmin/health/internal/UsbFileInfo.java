package com.garmin.health.internal;

/**
 * A file on a USB unit: the id the session gives it, its length and its name.
 */
public class UsbFileInfo {
    private final int fileId;
    private final int length;
    private final String description;

    public UsbFileInfo(int fileId, int length, String description) {
        this.fileId = fileId;
        this.length = length;
        this.description = description;
    }

    public int getFileId() {
        return fileId;
    }

    public int getLength() {
        return length;
    }

    public String getDescription() {
        return description;
    }
}
