package com.garmin.health;

import com.garmin.health.customlog.LegacyLoggingResult;

import java.util.List;

/**
 * The stored rows of one kind of logged data, by device and time range.
 */
public interface LogDataSource<T> {
    int countLogs(String macAddress, long startMs, long endMs);

    List<T> getLogs(String macAddress, long startMs, long endMs);

    /**
     * Puts the device's rows in the range into the result.
     */
    void populateResult(LegacyLoggingResult result, String macAddress, long startMs, long endMs);
}
