package com.garmin.health;

import com.garmin.health.customlog.LegacyLoggingResult;

import java.util.TimeZone;

/**
 * Turns the messages of the logged-data files of one sync into the sync's result: each file's
 * messages are decoded between startProcessing and finishProcessing, then populateSyncResult
 * hands on what was gathered.
 */
public interface FileProcessor {
    /**
     * Registers on the broadcaster that is about to decode the next file.
     */
    void startProcessing(MesgBroadcaster mesgBroadcaster);

    /**
     * The file has been decoded.
     */
    void finishProcessing();

    void setSyncId(long syncId);

    void setTimeZone(TimeZone timeZone);

    void populateSyncResult(LegacyLoggingResult syncResult);
}
