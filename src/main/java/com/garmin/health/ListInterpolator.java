package com.garmin.health;

import java.util.List;

/**
 * Resamples a list of logged rows on a regular time grid.
 */
public interface ListInterpolator {
    /**
     * @param values                the rows, in time order
     * @param interpolationInterval the grid's step in milliseconds
     * @param maxGap                the longest time in milliseconds between two rows that is
     *                              filled in
     * @return the rows on the grid, or null for no rows
     */
    List<?> interpolateList(List<?> values, int interpolationInterval, double maxGap) throws Exception;
}
