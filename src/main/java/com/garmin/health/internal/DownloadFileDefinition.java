package com.garmin.health.internal;

/**
 * Which of a unit's files a USB sync downloads: those in one folder of the unit.
 */
public class DownloadFileDefinition {
    private final String directory;

    public DownloadFileDefinition(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
