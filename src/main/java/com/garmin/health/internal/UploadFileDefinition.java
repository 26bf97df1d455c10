package com.garmin.health.internal;

import com.garmin.health.usb.FileDefinition;

import java.util.List;

/**
 * The files a USB sync sends to a unit.
 */
public class UploadFileDefinition {
    private final List<FileDefinition> files;

    public UploadFileDefinition(List<FileDefinition> files) {
        this.files = files;
    }

    public List<FileDefinition> getFiles() {
        return files;
    }
}
