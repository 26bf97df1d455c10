package com.garmin.health;

/**
 * Steps of a pairing operation, as its setup listener hears of them.
 */
public enum SetupMilestone2 {
    CONNECTING,
    CONNECTING_SUCCESS,
    CONNECTING_FAILURE,
    CONNECTING_TIMEOUT,
    SAVED_DEVICE_TO_LOCAL_DATABASE
}
