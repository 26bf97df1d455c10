package com.garmin.health;

/**
 * A data source that holds something to release once its rows have been read.
 */
public interface CloseableDataSource {
    void close();
}
