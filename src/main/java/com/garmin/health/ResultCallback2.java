package com.garmin.health;

/**
 * Receives a {@link FitStatus} result.
 */
public interface ResultCallback2 {

    /**
     * @param status The reported status.
     */
    void onResult(final FitStatus status);
}
