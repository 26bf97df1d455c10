package com.garmin.health.customlog;

/**
 * A kind of data a device can log for a later download.
 */
public class LoggingType {
}
