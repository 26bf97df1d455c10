package com.garmin.health;

/**
 * Steps of a device's first setup.
 */
public enum SetupMilestone {
    STARTED,
    FINISHED_WITH_SUCCESS,
    FINISHED_WITH_FAILURE,
    SKIPPED
}
