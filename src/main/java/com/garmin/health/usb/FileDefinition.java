package com.garmin.health.usb;

/**
 * A file to send to a unit: its name on the unit and its size in bytes.
 */
public class FileDefinition {
    private final String name;
    private final int size;

    public FileDefinition(String name, int size) {
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }
}
