package com.garmin.health.sync;

/**
 * The time span of a file: its begin and end, in the units of the file (FIT seconds).
 */
public class Timestamp {
    private long beginTimestamp;
    private long endTimestamp;

    public long getBeginTimestamp() {
        return beginTimestamp;
    }

    public void setBeginTimestamp(long beginTimestamp) {
        this.beginTimestamp = beginTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }
}
