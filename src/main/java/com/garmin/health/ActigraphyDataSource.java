package com.garmin.health;

import java.util.List;

/**
 * Gathers the rows of one kind of logged data from the messages of a file.
 */
public interface ActigraphyDataSource<T> {
    /**
     * @return the rows gathered so far
     */
    List<T> getResults();
}
