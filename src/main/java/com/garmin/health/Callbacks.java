package com.garmin.health;

/**
 * Callbacks of the pairing helpers.
 */
public final class Callbacks {
    private Callbacks() {
    }

    public interface ResultCallback<T> {
        void onResult(T result);
    }
}
