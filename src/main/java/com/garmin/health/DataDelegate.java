package com.garmin.health;

import com.garmin.health.customlog.LegacyLoggingResult;

/**
 * The data layer as the device manager reaches it: where data logged by devices is kept.
 */
interface DataDelegate {
    /**
     * @return the data the device logged between the two times (ms), each kind in time order
     */
    LegacyLoggingResult getLoggedData(String macAddress, long startMs, long endMs);

    /**
     * @return true if any data was deleted
     */
    boolean deleteLoggedData(String macAddress, long startMs, long endMs);
}
