package com.garmin.health;

/**
 * A part of the data layer handed to each device (FileInsertCapability).
 */
public interface FileInsertCapability {
}
